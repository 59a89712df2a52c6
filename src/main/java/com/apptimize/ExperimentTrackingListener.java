package com.apptimize;

import java.util.Map;

/**
 * Told when an experiment is used and when an event is tracked.
 */
public interface ExperimentTrackingListener {
    void onExperimentUsed(long experimentId);

    void onEvent(String eventName, EventSource source, Map<String, Object> properties);
}
