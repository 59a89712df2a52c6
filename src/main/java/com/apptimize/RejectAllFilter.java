/*
 * Declines every kind of condition: each of its eight handles methods returns false for any
 * argument, including null.
 */
package com.apptimize;

public class RejectAllFilter implements ConditionFilter {

	@Override
	public boolean handlesProperty(PropertyCondition e) {
		return false;
	}

	@Override
	public boolean handlesEvent(EventCondition e) {
		return false;
	}

	@Override
	public boolean handlesVersion(VersionCondition e) {
		return false;
	}

	@Override
	public boolean handlesDevice(DeviceCondition e) {
		return false;
	}

	@Override
	public boolean handlesLocale(LocaleCondition e) {
		return false;
	}

	@Override
	public boolean handlesBuildInfo(VariableLeaf e) {		
		return false;
	}

	@Override
	public boolean handlesView(ViewCondition e) {
		return false;
	}

	@Override
	public boolean handlesIdentity(IdentityCondition e) {
		return false;
	}
}
