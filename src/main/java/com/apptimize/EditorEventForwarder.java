package com.apptimize;

import java.util.Map;

/**
 * Forwards the events the experiment manager tracks to the editor.
 */
class EditorEventForwarder implements ExperimentTrackingListener {
    final MessageDispatcher dispatcher;

    EditorEventForwarder(MessageDispatcher dispatcher) {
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
