package com.apptimize;

import java.util.Date;

/**
 * A small file of the SDK read from disk: its text ({@link #a()}) and its time ({@link #b()}).
 */
public class LoadedResource {
    private final String content;
    private final Date date;

    LoadedResource(String content, Date date) {
        this.content = content;
        this.date = date;
    }

    /** @return the file's text */
    public String a() {
        return content;
    }

    /** @return when the file was written */
    public Date b() {
        return date;
    }
}
