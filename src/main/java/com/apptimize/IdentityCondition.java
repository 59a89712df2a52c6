package com.apptimize;

/**
 * An identity condition, as offered to a ConditionFilter (RejectAllFilter.handlesIdentity).
 */
public class IdentityCondition {
}
