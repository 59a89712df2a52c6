package com.apptimize;

/**
 * A version condition, as offered to a ConditionFilter (RejectAllFilter.handlesVersion).
 */
public class VersionCondition {
}
