package com.apptimize;

/**
 * An entry of the {@link LruEntryMap}: it is not evicted while operations on it are pending.
 */
class TrackedEntry {
    int pendingCount = 0;
}
