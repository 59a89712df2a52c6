/*
 * Forwards an activity's resume, pause and stop callbacks to the ActivityHandler passed at
 * construction. The start, create, destroy and save-state callbacks are accepted and do nothing,
 * so the handler never hears of them.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCallbacks implements ActivityLifecycleListener {
	final ActivityHandler guard;

	ActivityCallbacks(ActivityHandler guard) {
		this.guard = guard;
	}

	@Override
	public void onResumed(Activity activity) {
		guard.activityResumed(activity);
	}

	@Override
	public void onPaused(Activity activity) {
		guard.activityPaused(activity);
	}

	@Override
	public void onStarted(Activity activity) {
		
	}

	@Override
	public void onStopped(Activity activity) {
		guard.activityStopped(activity);
	}

	@Override
	public void onDestroyed(Activity activity) {

	}

	@Override
	public void onCreated(Activity activity) {

	}

	@Override
	public void onSaveInstanceState(Activity activity) {

	}

}
