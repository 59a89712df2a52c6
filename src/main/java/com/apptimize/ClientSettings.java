package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Server addresses, intervals and flags read from the setup Properties (Apptimize.createClientSettings).
 */
class ClientSettings {
    private final String metadataUrl;
    private final String resultsUrl;
    private final String engageUri;
    private final Long pollInterval;
    private final Long flushInterval;
    private final boolean debug;

    ClientSettings(String metadataUrl, String resultsUrl, String engageUri, Long pollInterval, Long flushInterval,
                   Boolean enabled, boolean debug) {
        this.metadataUrl = metadataUrl;
        this.resultsUrl = resultsUrl;
        this.engageUri = engageUri;
        this.pollInterval = pollInterval;
        this.flushInterval = flushInterval;
        this.debug = debug;
    }

    /** The metadata addresses, empty when none is set. */
    List<String> getMetadataUrls() {
        List<String> urls = new ArrayList<String>();
        if (metadataUrl != null && metadataUrl.length() > 0) {
            urls.add(metadataUrl);
        }
        return Collections.unmodifiableList(urls);
    }

    /** The address results are uploaded to, or null. */
    String getResultsUrl() {
        return resultsUrl;
    }

    /** The editor address, or null. */
    String getEngageUri() {
        return engageUri;
    }

    /** Milliseconds between metadata fetches (at least 3000), or null for no polling. */
    Long getPollInterval() {
        return pollInterval;
    }

    /** Milliseconds between result uploads (at least 3000), or null for the default. */
    Long getFlushInterval() {
        return flushInterval;
    }

    boolean isDebug() {
        return debug;
    }
}
