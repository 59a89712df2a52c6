package com.apptimize;

/**
 * A device condition, as offered to a ConditionFilter (RejectAllFilter.handlesDevice).
 */
public class DeviceCondition {
}
