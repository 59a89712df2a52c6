package com.apptimize;

/**
 * Builder base of DefaultRecordBuilder; builds ResultRuntimeFlags.
 */
public abstract class RecordBuilder<T extends RecordBuilder<T>> extends ResultBuilder<T> {

    public RecordBuilder(ClientContext config) {
        super(config);
    }
}
