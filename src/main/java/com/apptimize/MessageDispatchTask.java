/*
 * Routes an editor message by its what code to the matching event-handler method.
 */
package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends BaseTask {
    final EditorMessageHandler messageHandler;
    final Message msg;

    MessageDispatchTask(EditorMessageHandler messageHandler, Message msg) {
        this.messageHandler = messageHandler;
        this.msg = msg;
    }

    @Override
    public void run() {
        // When dispatchAll is set, each case falls through to the following handlers.
        boolean dispatchAll = EventSink.dispatchAll;
        // Codes 1 to 5 map to update, data, event, refresh and pending; code 6 resets state. Any
        // other code goes to the superclass handler.
        switch (msg.what) {
            case 1:
                messageHandler.eventHandler.handleUpdate(msg);
                if (!dispatchAll) {
                    break;
                }
            case 2:
                messageHandler.eventHandler.handleData(msg);
                if (!dispatchAll) {
                    break;
                }
            case 3:
                messageHandler.eventHandler.handleEvent(msg);
                if (!dispatchAll) {
                    break;
                }
            case 4:
                messageHandler.eventHandler.handleRefresh(msg);
                if (!dispatchAll) {
                    break;
                }
            case 5:
                messageHandler.eventHandler.handlePending(msg);
                if (!dispatchAll) {
                    break;
                }
            case 6:
                // Reset takes no message argument, unlike the other handlers.
                messageHandler.eventHandler.resetState();
                if (!dispatchAll) {
                    break;
                }
            // Unknown codes land here directly. With dispatchAll set, every known code also
            // reaches this superclass call after its own handlers.
            default:
                messageHandler.superHandleMessage(msg);
        }
    }
}
