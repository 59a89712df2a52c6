package com.apptimize;

/**
 * Makes the records of provider actions ({@link ProviderActionRecord}).
 */
class ActionManager {
    ProviderActionRecord record(String providerName, String actionName, Object[] args, long msgChecksum, long myChecksum) {
        return new ProviderActionRecord(this, providerName, actionName, args, msgChecksum, myChecksum);
    }
}
