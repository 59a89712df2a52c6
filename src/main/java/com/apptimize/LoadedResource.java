package com.apptimize;

import java.util.Date;

/**
 * A small file of the SDK read from disk: its text ({@link #getContent()}) and its time ({@link #getDate()}).
 */
public class LoadedResource {
    private final String content;
    private final Date date;

    LoadedResource(String content, Date date) {
        this.content = content;
        this.date = date;
    }

    /** @return the file's text */
    public String getContent() {
        return content;
    }

    /** @return when the file was written */
    public Date getDate() {
        return date;
    }
}
