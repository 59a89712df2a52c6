package com.apptimize;

/**
 * A store whose operations are journaled and replayed by a MethodInvoker; the checksum identifies its state.
 */
public interface Syncable {
    long getChecksum();

    void start();

    void stop();

    void flush();
}
