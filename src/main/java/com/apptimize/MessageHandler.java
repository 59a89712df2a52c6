package com.apptimize;

import org.json.JSONObject;

/**
 * Receives the editor commands {@link MessageDispatcher#handleMessage} passes on.
 */
interface MessageHandler {
    /**
     * The editor's changes were flushed or applied: refresh what the editor sees.
     */
    void refresh();

    void a(JSONObject message);

    void b(JSONObject message);

    void c(JSONObject message);

    void d(JSONObject message) throws ConfigException;

    void e(JSONObject message);

    void f(JSONObject message);
}
