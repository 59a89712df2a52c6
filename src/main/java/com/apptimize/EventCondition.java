package com.apptimize;

/**
 * An event condition, as offered to a ConditionFilter (RejectAllFilter.handlesEvent).
 */
public class EventCondition {
}
