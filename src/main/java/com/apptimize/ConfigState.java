package com.apptimize;

/**
 * Targeting state of the node being walked: out of its bucket range (disabled) or out of its audience (silent).
 */
interface ConfigState {
    boolean isDisabled();

    boolean isSilent();
}
