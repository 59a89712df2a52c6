package com.apptimize;

import java.util.List;

/**
 * Fetches the experiment metadata from the addresses of the ClientSettings, retries, and polls.
 */
class MetadataFetcher {
    static final String logTag = MetadataFetcher.class.getSimpleName();

    /** The sink of the current setup; the fetch callbacks report to it. */
    static volatile MetadataFetcher current;

    final ApiClient apiClient;
    final SdkServices parseContext;
    final SessionConfigCache killSwitch;
    final MetadataStore metadataStore;
    final List<String> urls;
    final String urlsHash;
    private final Long pollInterval;
    private final LifecycleTimer timer;
    volatile boolean fetchSucceeded;
    private volatile boolean stopped;

    MetadataFetcher(ApiClient apiClient, ExperimentManager manager, SdkServices env, SessionConfigCache killSwitch) {
        this.apiClient = apiClient;
        this.parseContext = env;
        this.killSwitch = killSwitch;
        this.metadataStore = new MetadataStore(manager);
        this.urls = apiClient.settings.getMetadataUrls();
        this.urlsHash = Integer.toHexString(urls.hashCode());
        this.pollInterval = apiClient.settings.getPollInterval();
        this.timer = env.getTimerFactory().createTimer(new FetchAgainTask(this));
        current = this;
    }

    /** Fetches now, on the SDK's executor. */
    void fetchNow() {
        if (!stopped) {
            parseContext.getExecutor().execute(new RetryTask(this, parseContext));
        }
    }

    /** A newer setup replaced this sink: no more fetches. */
    void stop() {
        stopped = true;
        timer.cancel();
    }

    /** One pass over the addresses; true when an answer arrived. */
    boolean attemptFetch() {
        if (stopped || urls.isEmpty() || Apptimize.offline) {
            return false;
        }
        fetchSucceeded = false;
        new UrlFetchTask(urls, apiClient, urlsHash).run();
        return fetchSucceeded;
    }

    /** Both attempts failed: stop waiting for metadata. */
    void onFetchFailed() {
        onFetchComplete(false);
    }

    /** Schedules the next fetch after the poll interval, if one is set. */
    void scheduleNextFetch() {
        if (pollInterval != null && !stopped) {
            timer.schedule(pollInterval);
        }
    }

    /** The metadata has arrived (or cannot): release whoever waits for it. */
    static void onFetchComplete(boolean success) {
        ApptimizeLogger.logDebug(logTag, String.valueOf(success));
        Apptimize.metadataLatch.countDown();
    }

    /** The poll timer's task: hands the next fetch to the SDK's executor. */
    static final class FetchAgainTask extends BaseTask {
        final MetadataFetcher sink;

        FetchAgainTask(MetadataFetcher sink) {
            this.sink = sink;
        }

        @Override
        public void run() {
            sink.fetchNow();
        }
    }

    /** Hands downloaded metadata to the experiment manager. */
    static final class MetadataStore {
        final ExperimentManager manager;

        MetadataStore(ExperimentManager manager) {
            this.manager = manager;
        }

        synchronized void save(ResponseParser parser, String urlsHash, String lastModified, BaseTask done) {
            manager.recordEnrollmentWithCallback(parser, manager.getUserId(), manager.getEnvironment(), done);
        }
    }
}
