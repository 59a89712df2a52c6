package com.apptimize;

/**
 * Connection settings of the editor link, handed to the {@link Transport}.
 */
public class SettingsSource {
    /**
     * How long a connection attempt may take, in milliseconds.
     */
    public int connectTimeoutMillis = 10000;
}
