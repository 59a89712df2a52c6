package com.apptimize;

import org.json.JSONObject;

/**
 * Passes the messages the transport receives to the dispatcher.
 */
class TransportListener {
    final MessageDispatcher dispatcher;

    TransportListener(MessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    void onMessage(JSONObject message) {
        dispatcher.handleMessage(message, dispatcher.config);
    }
}
