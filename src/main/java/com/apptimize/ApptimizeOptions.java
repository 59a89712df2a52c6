package com.apptimize;

/**
 * Options the app passes to setup.
 */
public class ApptimizeOptions {

    /**
     * Log levels, from the most to the least verbose.
     */
    public enum LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARNING,
        ERROR
    }

    private String deviceName = null;
    private Long updateMetaDataTimeout = null;
    private LogLevel logLevel = LogLevel.INFO;

    public ApptimizeOptions() {
    }

    /**
     * @return the device name to show in the dashboard, or null for the default one
     */
    public String getDeviceName() {
        return deviceName;
    }

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    /**
     * @return how long setup waits for the metadata, in milliseconds; null for no wait
     */
    public Long getUpdateMetaDataTimeout() {
        return updateMetaDataTimeout;
    }

    public ApptimizeOptions setUpdateMetaDataTimeout(Long updateMetaDataTimeout) {
        this.updateMetaDataTimeout = updateMetaDataTimeout;
        return this;
    }

    /**
     * @return the least level of the SDK's log messages that are printed
     */
    public LogLevel getLogLevel() {
        return logLevel;
    }

    public ApptimizeOptions setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }
}
