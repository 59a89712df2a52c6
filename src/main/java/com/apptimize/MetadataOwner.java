package com.apptimize;

/**
 * What MetadataWaitTask needs from the setup call: its options and the reason logged on a timeout.
 */
final class MetadataOwner {
    final ApptimizeOptions options;
    final Exception reason;

    MetadataOwner(ApptimizeOptions options, Exception reason) {
        this.options = options;
        this.reason = reason;
    }
}
