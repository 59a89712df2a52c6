package com.apptimize;

/**
 * Send state of a {@link Transport}: nothing pending, a send scheduled on the timer, or a send running.
 */
enum TransportState {
    IDLE,
    SCHEDULED,
    SENDING
}
