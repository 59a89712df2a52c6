package com.apptimize;

/**
 * A identity condition, as offered to a ConditionFilter (RejectAllFilter.handlesIdentity).
 */
public class IdentityCondition {
}
