package com.apptimize;

/**
 * Takes the styles of a {@link StyleApplyRunnable} into the style set, unless a newer set is in
 * force, and hands the set to every root.
 */
class ListenerCallback extends BaseTask {
    final StyleApplyRunnable owner;

    ListenerCallback(StyleApplyRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ActivityTracker tracker = owner.tracker;
        if (owner.styleVersion != null && owner.styleVersion < tracker.styleSet.getVersion()) {
            return;
        }
        if (!tracker.styleValidator.validate(owner.styles)) {
            return;
        }
        tracker.styleSet.update(owner.styles);
        for (CacheValue root : tracker.getRoots()) {
            root.apply(tracker.styleSet);
        }
    }
}
