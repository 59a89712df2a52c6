/*
 * Tracks whether the app has any resumed activity and tells listeners when it enters the
 * foreground or leaves it. The first activity added to an empty set moves the state to FOREGROUND
 * and calls onActivityAttached. Removing the last one moves it to PENDING_BACKGROUND and schedules
 * a timer whose task is built over this tracker. dispatchBackground then finishes the move and
 * calls onStop, unless an activity came back in between. The state and the set are guarded by this
 * object's lock, and listeners are called outside it.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundTracker implements ForegroundObserver  {

	private static final String[] strings = {decode(""), decode("")};
    private static final String tag = ForegroundTracker.class.getSimpleName();

	private List<GuardedListener> listeners = new CopyOnWriteArrayList<GuardedListener>();
	/**
	 * Weak keys let a garbage-collected activity drop out of the set without ever being untracked.
	 */
	private Set<Activity> resumedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
	private LifecycleTimer timer;
	private ForegroundState state;

	// Strings are stored XOR-masked; this restores them.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 100;
					break;
				case 1:
					key = 46;
					break;
				case 2:
					key = 101;
					break;
				case 3:
					key = 64;
					break;
				default:
					key = 123;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public ForegroundTracker(LifecycleSource lifecycleSource, SdkServices config) {
		this.timer = config.getTimerFactory().createTimer(new BackgroundTimerTask(this));
		this.state = ForegroundState.BACKGROUND;

		if (lifecycleSource != null) {
			lifecycleSource.addLifecycleListener(new ActivityResumeListener(this));
		}
	}

	@Override
	public void addListener(ActivityListener listener) {
		listeners.add(new GuardedListener(listener));
	}

	@Override
	public synchronized boolean isRunning() {
		return state != ForegroundState.BACKGROUND;
	}

	final void dispatchBackground() {
		boolean notify = false;
		// Only a pending move completes here; if an activity came back meanwhile the state is
		// FOREGROUND and no onStop is sent.
		synchronized (this) {
			if (state == ForegroundState.PENDING_BACKGROUND) {
				state = ForegroundState.BACKGROUND;
				notify = true;
			}
		}
		if (notify) {
			for (ActivityListener listener : listeners) {
				listener.onStop();
			}
		}
	}

	private synchronized void scheduleBackground() {
		// Reached only right after the set became empty; a call while already pending or in the
		// background is logged and ignored.
		if (state == ForegroundState.PENDING_BACKGROUND || state == ForegroundState.BACKGROUND) {
			ApptimizeLogger.logWarningForced(tag, strings[1]);
			return;
		}
		else {
			state = ForegroundState.PENDING_BACKGROUND;
			timer.schedule(600L);
		}
	}

	private void dispatchStarted(Activity activity) {
		boolean notify = false;
		synchronized (this) {
			switch (state) {
				case FOREGROUND:
					ApptimizeLogger.logWarningForced(tag, strings[0]);
					break;
				// Coming back within the delay turns the pending move back, so listeners see
				// neither onStop nor a second onActivityAttached.
				case PENDING_BACKGROUND:
					state = ForegroundState.FOREGROUND;
					break;
				case BACKGROUND:
					state = ForegroundState.FOREGROUND;
					notify = true;
					break;
			}
		}
		if (notify) {
			for (ActivityListener listener : listeners) {
				listener.onActivityAttached(activity);
			}
		}
	}

    void trackActivity(Activity activity) {
        boolean wentForeground = false;

        synchronized (this) {
            // Only the step from an empty set counts. For example, with A resumed, adding B sends
            // nothing, and re-adding A changes nothing.
            wentForeground = this.resumedActivities.isEmpty();

            this.resumedActivities.add(activity);
        }

        if (wentForeground) {
            dispatchStarted(activity);
        }
    }

	final void untrackActivity(Activity activity) {
		boolean wentBackground = false;

		synchronized (this) {
			// An activity never added, or already collected, is ignored, so a stray call cannot
			// start a background move.
			if (!resumedActivities.contains(activity)) {
				return;
			}
			this.resumedActivities.remove(activity);
			wentBackground = this.resumedActivities.isEmpty();
		}

		if (wentBackground) {
			scheduleBackground();
		}
	}
}
