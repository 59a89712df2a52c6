package com.apptimize;

/**
 * A event condition, as offered to a ConditionFilter (RejectAllFilter.handlesEvent).
 */
public class EventCondition {
}
