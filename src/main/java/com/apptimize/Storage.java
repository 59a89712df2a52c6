package com.apptimize;

import java.util.UUID;

/**
 * Holds the current session of the process.
 */
public class Storage {

    private Session current;

    /**
     * @return the current session; the first call starts one
     */
    public synchronized Session getCurrent() {
        if (current == null) {
            current = new Session(UUID.randomUUID().toString(), System.currentTimeMillis());
        }
        return current;
    }

}
