package com.apptimize;

/**
 * A property condition, as offered to a ConditionFilter (RejectAllFilter.handlesProperty).
 */
public class PropertyCondition {
}
