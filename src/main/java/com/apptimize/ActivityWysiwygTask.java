/*
 * Applies stored WYSIWYG JSON to an activity when run, by handing both to the session tracker's
 * applyWysiwygData.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

class ActivityWysiwygTask extends ActivityTask {
	final WysiwygSession session;
	final JSONObject wysiwygData;

	ActivityWysiwygTask(WysiwygSession session, JSONObject wysiwygData) {
		this.session = session;
		this.wysiwygData = wysiwygData;
	}

	@Override
	public void execute(Activity activity) {
		session.tracker.applyWysiwygData(activity, wysiwygData);
	}
}
