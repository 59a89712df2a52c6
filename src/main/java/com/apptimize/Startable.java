package com.apptimize;

/**
 * Something that can be started and stopped.
 */
interface Startable {
    void start();

    void stop();
}
