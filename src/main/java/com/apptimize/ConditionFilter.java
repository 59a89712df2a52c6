package com.apptimize;

/**
 * Decides which kinds of conditions a filter handles (RejectAllFilter handles none).
 */
public interface ConditionFilter {

    boolean handlesProperty(PropertyCondition e);

    boolean handlesEvent(EventCondition e);

    boolean handlesVersion(VersionCondition e);

    boolean handlesDevice(DeviceCondition e);

    boolean handlesLocale(LocaleCondition e);

    boolean handlesBuildInfo(VariableLeaf e);

    boolean handlesView(ViewCondition e);

    boolean handlesIdentity(IdentityCondition e);
}
