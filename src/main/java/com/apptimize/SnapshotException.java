package com.apptimize;

/**
 * A snapshot could not be built now; {@link CaptureSnapshotRunnable} retries the capture.
 */
class SnapshotException extends Exception {
    SnapshotException(String message) {
        super(message);
    }

    SnapshotException(Throwable cause) {
        super(cause);
    }
}
