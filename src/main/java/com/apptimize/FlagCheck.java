package com.apptimize;

/**
 * A yes/no value read while the rule tree is walked.
 */
interface FlagCheck {
    Boolean getValue();
}
