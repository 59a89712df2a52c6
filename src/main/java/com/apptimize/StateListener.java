package com.apptimize;

import java.util.Map;

/**
 * Forwards the events the experiment manager tracks to the editor.
 */
class StateListener implements ExperimentTrackingListener {
    final MessageDispatcher dispatcher;

    StateListener(MessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onExperimentUsed(long experimentId) {
        // the editor is told about experiments through the assignments it pushes, not per use
    }

    @Override
    public void onEvent(String eventName, EventSource source, Map<String, Object> properties) {
        dispatcher.sendEventWithProperties(eventName, source, properties);
    }
}
