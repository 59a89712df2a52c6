/*
 * Task that hands one message to the event handler's pending-message path.
 */
package com.apptimize;

import android.os.Message;

class MessageForwardTask extends BaseTask {
    final EventHandler eventHandler;
    final Message msg;

    MessageForwardTask(EventHandler eventHandler, Message message) {
        this.eventHandler = eventHandler;
        this.msg = message;
    }

    @Override
    public void run() {
        this.eventHandler.handlePending(this.msg);
    }
}
