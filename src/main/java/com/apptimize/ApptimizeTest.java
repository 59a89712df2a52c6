package com.apptimize;

/**
 * A code-block test. Subclasses add one public method per variant; baseline() runs when no variant applies.
 */
public abstract class ApptimizeTest {
    public abstract void baseline();
}
