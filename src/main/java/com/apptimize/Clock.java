package com.apptimize;

/**
 * The SDK's clock: wall-clock time ({@link #b()}) and time since boot ({@link #a()}).
 */
public class Clock extends ot {
}
