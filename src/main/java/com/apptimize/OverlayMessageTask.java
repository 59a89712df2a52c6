/*
 * Routes an overlay message by its what code. The codes can start, update or refresh the overlay,
 * show or hide it, or disable the SDK. Unknown codes go to the superclass handler.
 */
package com.apptimize;

import android.os.Message;

class OverlayMessageTask extends BaseTask {
    final OverlayHandler overlayHandler;
    final Message msg;

    OverlayMessageTask(OverlayHandler overlayHandler, Message msg) {
        this.overlayHandler = overlayHandler;
        this.msg = msg;
    }

    @Override
    public void run() {
        // When dispatchAll is set, each case falls through to the following handlers.
        boolean dispatchAll = EventSink.dispatchAll;
        switch (msg.what) {
            case 1:
                overlayHandler.eventHandler.handleStart(msg);
                if (!dispatchAll) {
                    break;
                }
            case 2:
                overlayHandler.eventHandler.handleUpdate(msg);
                if (!dispatchAll) {
                    break;
                }
            // Case 4 sits before case 3, so under dispatchAll a refresh falls through into the
            // show/hide logic.
            case 4:
                overlayHandler.eventHandler.refreshOverlay();
                if (!dispatchAll) {
                    break;
                }
            case 3:
                // Without an overlay, the task returns at once, skipping the later cases and the
                // superclass call, even under dispatchAll.
                if (overlayHandler.eventHandler.overlay == null) {
                    return;
                }
                // A nonzero arg1 means show, and zero means hide. With dispatchAll set, a show
                // also falls through to the hide call that follows.
                if (msg.arg1 != 0) {
                    overlayHandler.eventHandler.overlay.show();
                    if (!dispatchAll) {
                        break;
                    }
                }
                overlayHandler.eventHandler.overlay.hide();
                if (!dispatchAll) {
                    break;
                }
            case 5:
                // The handler's disabled flag is set before the global disable, so the handler is
                // already marked when Apptimize.disable runs.
                overlayHandler.eventHandler.disabled = true;
                Apptimize.disable();
                if (!dispatchAll) {
                    break;
                }
            default:
                overlayHandler.superHandleMessage(msg);
        }
    }
}
