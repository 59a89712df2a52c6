package com.apptimize;

/**
 * A view condition, as offered to a ConditionFilter (RejectAllFilter.handlesView).
 */
public class ViewCondition {
}
