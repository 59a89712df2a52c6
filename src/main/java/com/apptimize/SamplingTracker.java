package com.apptimize;

/**
 * Tells whether the node being walked is taken outside of sampling (a forced enrollment).
 */
interface SamplingTracker {
    boolean isActive();
}
