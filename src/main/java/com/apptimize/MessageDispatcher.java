/*
 * Routes JSON messages arriving over a Transport to the experiment manager, the metadata fetcher
 * or a pluggable MessageHandler, choosing the target by each message's type field, and builds the
 * outgoing event, assignment, key and variable messages. The transport connects only when the
 * closed, disabled and paused flags all allow it, and paused starts true, so nothing connects
 * until setPaused(false) is called. Outgoing messages either go through sendMessage, which wraps
 * them in an envelope before handing them to the transport, or through queueMessage, which holds
 * them in a buffer until the server turns on immediate sending. Every message key and type name is
 * read from a string table built once when the class loads.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches incoming JSON messages from the transport and builds the
 * outgoing messages sent through it.
 */
public class MessageDispatcher {
    /**
     * Assigned in the static initializer after the string table is built, from the class's simple
     * name.
     */
    private final static String logTag;
    final Transport transport;
    final String sdkKey;
    final String userId;
    final String deviceId;
    private final ExperimentManager appState;
    private final MetadataFetcher metadataFetcher;
    /**
     * Kept for the lifetime of the dispatcher, but handleMessage uses its own config parameter
     * when parsing experiments, not this field.
     */
    SdkServices config;
    /**
     * May stay null; each handleMessage branch that needs it checks for null first and logs or
     * returns instead of calling it.
     */
    MessageHandler handler;
    /**
     * Holds outgoing messages from queueMessage until immediate sending is switched on; 10 is the
     * capacity passed to the buffer.
     */
    private final CircularBuffer<JSONObject> pendingQueue = new CircularBuffer<JSONObject>(10);
    /**
     * Once set to true by a server message, queueMessage bypasses pendingQueue; no code here sets
     * it back to false.
     */
    private boolean sendImmediately = false;
    /**
     * Starts true, so start() and startTransport() do nothing until setPaused(false) has run.
     */
    private boolean paused = true;
    private boolean disabled;
    /**
     * Set only by close() and never cleared, so a closed dispatcher can never reconnect.
     */
    private boolean closed = false;
    /**
     * Indexed by position throughout the class; the indexes used by a message type and its keys
     * must match the order of this table.
     */
    private static final String[] strings;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // Each entry is decoded separately and stored at the same index, so the positions
        // referenced elsewhere stay stable.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
        // Set here rather than at its declaration because the field is final and static and has no
        // initializer.
        logTag = MessageDispatcher.class.getSimpleName();
    }

    /**
     * Decodes an entry of the string table by XOR-ing each character with a repeating key.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles through five values by character position, so the same character
            // encodes differently at positions 0 and 5 versus 1 and 6.
            switch (index % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning returns the canonical String instance, so equal table entries share one
        // object.
        return new String(chars).intern();
    }

    public MessageDispatcher(String appKey, String deviceId, String userId, String engageUri, SettingsSource settingsSource, ExperimentManager appState, MetadataFetcher metadataFetcher, SdkServices config, boolean disabled) {
        this.sdkKey = appKey;
        this.deviceId = deviceId;
        this.userId = userId;
        // The listener receives this dispatcher, so the transport can call back into it,
        // presumably into handleMessage, once connected.
        this.transport = new Transport(engageUri, settingsSource, new TransportListener(this), config);
        this.appState = appState;
        this.metadataFetcher = metadataFetcher;
        this.config = config;
        this.disabled = disabled;
        // Register for app state updates
        appState.addTrackingListener(new EditorEventForwarder(this));
    }

    /**
     * Starts the transport unless the dispatcher is closed, disabled or paused.
     */
    public synchronized void start() {
        // Same three-way gate as startTransport: any one of closed, disabled or paused blocks the
        // connect.
        if (closed) return;
        if (disabled) return;
        if (paused) return;
        transport.connect();
    }

    /**
     * Sets whether outgoing queued messages are sent right away.
     *
     * @param sendImmediately
     */
    synchronized void setSendImmediately(boolean sendImmediately) {
        this.sendImmediately = sendImmediately;
    }

    /**
     * @return whether queued messages are sent right away
     */
    private synchronized boolean isSendImmediately() {
        return this.sendImmediately;
    }


    /**
     * Registers a listener of this dispatcher with the given listenable.
     *
     * @param listenable
     */
    public void attachTo(Listenable listenable) {
        // Wraps this dispatcher in a ListenerBinding and registers it, so the listenable can reach
        // the dispatcher.
        listenable.addListenerBinding(new ListenerBinding(this));
    }

    /**
     * Set the message handler
     *
     * @param handler
     */
    public void setHandler(MessageHandler handler) {
        this.handler = handler;
    }

    /**
     * Stops the transport when set to true and starts it again when set to false.
     *
     * @param paused
     */
    synchronized void setPaused(boolean paused) {
        // Unlike setDisabled, there is no check for an unchanged value, so each call disconnects
        // or tries to connect again.
        this.paused = paused;
        if (paused) {
            stopTransport();
        } else {
            // Unpausing still connects only if the dispatcher is neither closed nor disabled.
            startTransport();
        }
    }

    /**
     * Stops the transport when disabled and starts it again when enabled.
     */
    public synchronized void setDisabled(final boolean disabled) {
        // Returning early when the value is unchanged avoids a redundant disconnect or connect.
        if (this.disabled == disabled) return;
        this.disabled = disabled;
        if (disabled) {
            stopTransport();
        } else {
            startTransport();
        }
    }

    /**
     * Close the message dispatcher - once we close we cannot reopen.
     */
    public synchronized void close() {
        // The flag is set before disconnecting, so a startTransport call that follows finds closed
        // already true and does not connect.
        this.closed = true;
        stopTransport();
    }

    /**
     * Tell the transport to disconnect.
     */
    private void stopTransport() {
        // Not synchronized itself; every caller in this class is a synchronized method.
        transport.disconnect();
    }

    /**
     * Tell the transport to connect unless the dispatcher is closed, disabled or paused.
     */
    private synchronized void startTransport() {
        if (closed) return;
        if (disabled) return;
        if (paused) return;
        transport.connect();
    }

    /**
     * Process an incoming message and call the appropriate handler objects.
     *
     * @param msg
     */
    public void handleMessage(JSONObject msg, SdkServices config) {

        // The type field selects exactly one branch below; a type matching none of them falls
        // through to the final else, which logs and reconnects.
        String type = msg.optString(strings[9]);
        if (type == null) {
            ApptimizeLogger.logError(logTag, strings[22]);
            transport.reconnect();
        } else if (type.equals(strings[31])) {
            // Pending changes are flushed before the handler refreshes, so the refresh sees the
            // updated state; without a handler only the flush happens.
            appState.flushPendingChanges();
            if (handler == null) {
                return;
            }
            handler.refresh();
        } else if (type.equals(strings[32])) {
            logServerMessage(msg);
        } else if (type.equals(strings[20])) {
            rejectCommand(msg);
        } else if (type.equals(strings[7])) {
            reloadState();
        } else if (type.equals(strings[24])) {
            return;
        } else if (type.equals(strings[8])) {
            metadataFetcher.fetchNow();
        } else if (type.equals(strings[6])) {
            if (handler == null) {
                ApptimizeLogger.logWarningSilent(logTag, strings[21]);
                return;
            }
            handler.e(msg);
        } else if (type.equals(strings[14])) {
            if (handler == null) {
                ApptimizeLogger.logWarningSilent(logTag, strings[2]);
                return;
            }
            handler.f(msg);
        } else if (type.equals(strings[12])) {
            if (handler == null) {
                ApptimizeLogger.logWarningSilent(logTag, strings[25]);
                return;
            }
            handler.c(msg);
        } else if (type.equals(strings[15])) {
            if (handler == null) {
                ApptimizeLogger.logWarningSilent(logTag, strings[4]);
                return;
            }
            handler.b(msg);
        } else if (type.equals(strings[18])) {
            if (handler == null) {
                ApptimizeLogger.logWarningSilent(logTag, strings[27]);
                return;
            }
            // This type first passes the message to the handler and then refreshes it, in that
            // order.
            handler.a(msg);
            handler.refresh();
        } else if (type.equals(strings[29])) {
            // The flag is set before the drain, so messages queued from this point go out directly
            // and the drain covers only those buffered earlier.
            setSendImmediately(true);
            Reporter.noteImmediateSending();
            flushQueue();
        } else if (type.equals(strings[11])) {
            if (handler == null) {
                ApptimizeLogger.logWarningSilent(logTag, strings[5]);
                return;
            }
            try {
                handler.d(msg);
            } catch (ConfigException e) {
                // sneakyThrow declares a RuntimeException type here, which lets the checked
                // ConfigException escape handleMessage without a throws clause; the throw keyword
                // is never reached because the call itself throws.
                throw MessageDispatcher.<RuntimeException>sneakyThrow(e);
            }
        } else {
            if (type.equals(strings[30])) {
                try {
                    // Parses the nested experiment object with the config passed to this method; a
                    // missing key raises JSONException and a bad payload raises ConfigException,
                    // and both are logged rather than rethrown.
                    ResponseParser parser = ResponseParser.parse(msg.getJSONObject(strings[34]), config);
                    appState.addExperiment(parser);
                    // After the experiment is added, its assignments are reported with a snapshot
                    // built from the current app state plus SessionDefaults.EMPTY and -1.
                    sendVariableAssignments(parser.getVariableAssignments(), new ConfigSnapshot(appState.getAttributeSupplier(), appState.getAttributes(), appState.getAttributeMap(), appState.getFeatureFlags(),
                            appState.getCustomProperties(), appState.getExperimentGroups(), SessionDefaults.EMPTY, -1));
                } catch (ConfigException e) {
                    // ignore experiments that couldn't be parsed
                    ApptimizeLogger.logWarningSilentWithThrowable(logTag, strings[23], e);
                } catch (JSONException e) {
                    ApptimizeLogger.logWarningSilentWithThrowable(logTag, strings[16], e);
                }

            } else if (type.equals(strings[28])) {
                sendKnownKeys();
            } else if (type.equals(strings[10])) {
                // optInt yields 0 when the field is absent, so a message without a reason takes
                // the reconnect path.
                int reason = msg.optInt(strings[17]);
                // Example: reason 8 closes the dispatcher for good, while reason 3 or a missing
                // reason only logs the message and reconnects.
                if (reason == 8) {
                    // This reason closes the dispatcher for good
                    close();
                    String uri = "";
                    // The transport URI is added to the warning only when it differs from the
                    // table entry it is compared with; otherwise uri stays empty.
                    if (!strings[13].equals(transport.getUri())) {
                        uri = strings[3] + transport.getUri();
                    }
                    ApptimizeLogger.logWarningForced(logTag, strings[1] + uri + strings[26]);
                } else {
                    ApptimizeLogger.logWarningForcedSilent(logTag, strings[19] + msg);
                    transport.reconnect();
                }
            } else {
                // Unrecognised message types are logged with their full content and trigger a
                // reconnect.
                ApptimizeLogger.logWarningForcedSilent(logTag, strings[33] + msg);
                transport.reconnect();
            }
        }
    }

    /**
     * Get the online state of the dispatcher
     *
     * @return online state
     */
    public boolean isOnline() {
        return transport.isOnline();
    }

    /**
     * Send a fully formed message to the server.
     *
     * @param message fully formed message object
     */
    public void sendMessage(JSONObject message) {
        // Every message sent this way is wrapped in an outer object with a fixed type entry and
        // the original message nested under a second key.
        JSONObject client = new JSONObject();
        try {
            client.put(strings[63], strings[62]);
            client.put(strings[64], message);
            // A JSONException during wrapping is logged and nothing is enqueued, so the message is
            // dropped.
            transport.enqueue(client);
        } catch (JSONException e) {
            ApptimizeLogger.logErrorWithThrowable(logTag, strings[65], e);
        }
    }

    /**
     * Sends the message right away when sendImmediately is set, otherwise queues it.
     *
     * @param message
     */
    public void queueMessage(JSONObject message) {
        // The flag is read through a synchronized getter so a change made on another thread is
        // seen here.
        if (isSendImmediately()) {
            sendMessage(message);
        } else {
            pendingQueue.add(message);
        }
    }

    /**
     * Flush messages from the outbound queue.
     */
    private void flushQueue() {
        // drain returns the buffered messages for sending; each one goes through sendMessage and
        // gets the same envelope as a direct send.
        for(JSONObject message : pendingQueue.drain()) {
            sendMessage(message);
        }
    }


    /**
     * Log a message from the server.
     *
     * @param cmd
     */
    public void logServerMessage(JSONObject cmd) {
        try {
            // getString throws when the log field is missing, which lands in the error branch
            // instead of logging the server message.
            final String log = cmd.getString(strings[68]);
            ApptimizeLogger.logInfoForcedSilent(logTag, strings[66] + log);
        } catch (JSONException e) {
            ApptimizeLogger.logErrorWithThrowable(logTag, strings[67], e);
        }
    }

    /**
     * Handle a rejection of the last command.
     *
     * @param message
     */
    private void rejectCommand(JSONObject message) {
        throw new UnsupportedOperationException(strings[0]);
    }

    /**
     * Update local state from the server.
     */
    private void reloadState() {
        appState.flushPendingChanges();
    }

    /**
     * @param eventType
     * @param eventSource
     * @param properties
     */
    public void sendEventWithProperties(String eventType, EventSource eventSource, Map<String, Object> properties) {
        try {
            final JSONObject event = new JSONObject();
            // Sent directly with sendMessage, so this event skips pendingQueue even while
            // immediate sending is off.
            event.put(strings[40], strings[39]);
            event.put(strings[41], eventType);
            event.put(strings[43], eventSource.getKey());
            event.put(strings[44], new JSONObject(properties));
            sendMessage(event);
        } catch (JSONException e) {
            ApptimizeLogger.logError(logTag, strings[42]);
        }
    }

    /**
     * @param eventKey
     */
    public void sendCustomEvent(String eventKey) {
        try {
            final JSONObject event = new JSONObject();
            // Goes through queueMessage, so before immediate sending is switched on this event
            // waits in pendingQueue.
            event.put(strings[45], strings[46]);
            event.put(strings[48], eventKey);
            queueMessage(event);
        } catch (JSONException e) {
            ApptimizeLogger.logError(logTag, strings[47]);
        }
    }

    /**
     * @param elapsedTimeInMs
     */
    public void sendElapsedTime(long elapsedTimeInMs) {
        try {
            final JSONObject event = new JSONObject();
            event.put(strings[61], strings[57]);
            event.put(strings[60], elapsedTimeInMs);
            queueMessage(event);
            // Writes to the file log only after the event has been queued or sent without a JSON
            // error.
            FileLogger.logEvent(strings[59]);
        } catch (JSONException e) {
            ApptimizeLogger.logError(logTag, strings[58]);
        }
    }

    /**
     * Send a set of variable assignments to the server, skipping those without an id.
     *
     * @param assignments
     */
    public void sendVariableAssignments(List<VariableAssignment> assignments, ConfigSnapshot snapshot) {
        try {
            final JSONObject event = new JSONObject();
            event.put(strings[52], strings[51]);
            final JSONArray items = new JSONArray();
            for (VariableAssignment assign : assignments) {
                Long id = assign.getId();
                // Assignments with no id are skipped; for ids 5, null and 7 the array holds two
                // entries.
                if (id == null) continue;
                // Each entry is built from this dispatcher, the id, the assignment and the shared
                // snapshot.
                items.put(new AssignmentEntry(this, id, assign, snapshot));
            }
            event.put(strings[49], items);
            sendMessage(event);
        } catch (JSONException e) {
            ApptimizeLogger.logError(logTag, strings[50]);
        }
    }


    /**
     * Send a set of keys back to the server 
     */
    public void sendKnownKeys() {
        try {
            final JSONObject event = new JSONObject();
            event.put(strings[53], strings[54]);
            final JSONArray items = new JSONArray();
            // Only keys in the known-keys scope are sent; the map's values are ignored.
            Map<String, ?> keys = appState.getAttributesByCategory(KeyProvider.getKnownKeysScope());
            for (String key : keys.keySet()) {
                items.put(key);
            }
            event.put(strings[56], items);
            // Enqueued straight on the transport without the sendMessage envelope and without
            // going through pendingQueue.
            transport.enqueue(event);
        } catch (JSONException e) {
            ApptimizeLogger.logError(logTag, strings[55]);
        }
    }

    /**
     * Send a set of variable values back to the server.
     *
     */
    public void sendVariableValues() {
        try {
            final JSONObject event = new JSONObject();
            event.put(strings[35], strings[37]);
            final JSONArray items = new JSONArray();
            // The registry maps to lists of variables, so the loop flattens every list into one
            // items array.
            Iterator<List<ApptimizeVar<?>>> iterator = VariableRegistry.getRegistry().values().iterator();
            while (iterator.hasNext()) {
                for (ApptimizeVar var : iterator.next()) {
                    String type = VariableFormatter.getTypeName(var);
                    Object value = VariableFormatter.getEditorValue(var);
                    items.put(new VariableItem(this, var, type, value));
                }
            }
            event.put(strings[38], items);
            // Like sendKnownKeys, this skips both the envelope and pendingQueue.
            transport.enqueue(event);
        } catch (JSONException e) {
            ApptimizeLogger.logError(logTag, strings[36]);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable is thrown
        // unchanged and the method never returns normally.
        throw (T) thrown;
    }
}
