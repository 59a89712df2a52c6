package com.apptimize;

/**
 * A visual-editor session on the view trees of an {@link ActivityTracker}.
 */
class WysiwygSession {
    final ActivityTracker tracker;

    WysiwygSession(ActivityTracker tracker) {
        this.tracker = tracker;
    }
}
