package com.apptimize;

/**
 * A locale condition, as offered to a ConditionFilter (RejectAllFilter.handlesLocale).
 */
public class LocaleCondition {
}
