/*
 * Status contract with two checks: whether something is ready and whether it is finished.
 */
package com.apptimize;

public interface ConditionCheck {

    public boolean isReady();

    public boolean isDone();
}
