package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.net.URLStreamHandler;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeoutException;

/**
 * The SDK's public facade: an app calls {@link #setup} once, then reaches the SDK through {@link #runtime}.
 */
public class Apptimize {
    static final String logTag = Apptimize.class.getSimpleName();
    /** How long the main thread may leave the watchdog's check unrun before a stall is reported, in ms. */
    static final int WATCHDOG_INTERVAL_MS = 5000;

    // Flow guards: they stay false.
    static boolean breakLoops;
    static boolean flowFlag;
    static boolean controlFlag;

    /** The running SDK (tests, variables, events, attributes, listeners); null before setup. */
    public static volatile ApptimizeRuntime runtime;
    /** The runtime of the last setup, used again by a re-setup. */
    static volatile ApptimizeRuntime setupParams;
    static volatile SdkServices core;
    static volatile SdkServices sdkContext;
    static volatile SessionConfigCache controller;
    static volatile ActivityLifecycleTracker activityTracker;
    static volatile ActionRunner actionRunner;
    static volatile ForegroundTracker foregroundTracker;
    /** Turns captured analytics calls into events and attributes (started by QaLogsSetupTask). */
    static volatile AnalyticsCapture analyticsCapture;
    static volatile Worker worker;
    static volatile MetadataFetcher metadataFetcher;
    static final EnableController enableState = new EnableController();
    static volatile boolean setupComplete;
    static volatile boolean offline;
    static volatile CountDownLatch metadataLatch = new CountDownLatch(1);
    static volatile Map<String, Object> cachedResults;
    static volatile ExperimentState currentState;
    static volatile URLStreamHandler requestHandler;
    static volatile OnTestEnrollmentChangedListener activeListener;
    /**
     * Used instead of the addresses read from the Properties when set (tests, examples). The readers' keys are
     * hidden and all the same, so one Properties value cannot be both a server address and an interval.
     */
    static volatile ClientSettings clientSettingsOverride;
    static final List<OnExperimentsProcessedListener> experimentsProcessedListeners =
            new CopyOnWriteArrayList<OnExperimentsProcessedListener>();

    /** Called when a variant of an experiment runs. */
    public interface OnExperimentRunListener {
        void onExperimentRun(Enrollment enrollment, boolean firstRun);
    }

    /** Called when a test runs. */
    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, boolean firstRun);
    }

    /** Called when the user is enrolled in or unenrolled from a test. */
    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    /** Called after new experiment metadata has been processed. */
    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    /** Why the user left a test. */
    public enum UnenrollmentReason {
        CUSTOMER_USER_ID_CHANGED,
        ENROLLMENT_RECALCULATED
    }

    private Apptimize() {
    }

    /**
     * Sets the SDK up; call once, e.g. from Application.onCreate. A property the setup rejects (see
     * ApptimizeRuntime.validateProperties and the read* methods) is logged and leaves the SDK not set up.
     */
    public static void setup(Context context, String appKey, ApptimizeOptions options, Properties properties) {
        if (isSetUp()) {
            return;
        }
        long start = System.currentTimeMillis();
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (options == null) {
            options = new ApptimizeOptions();
        }
        ApptimizeLogger.level = options.getLogLevel() != null ? options.getLogLevel() : ApptimizeOptions.LogLevel.INFO;
        if (properties == null) {
            properties = new Properties();
        }
        metadataLatch = new CountDownLatch(1);
        sdkContext = new SdkServicesLoader().load();
        core = sdkContext;

        InitRunnable initRunnable;
        try {
            String bestGuessDeviceId = AppEnvironment.getDeviceId(appContext, sdkContext);
            DeveloperModeChecker developerModeChecker = new DeveloperModeChecker(ApptimizeRuntime.readDebugFlag(properties));
            initDeviceState(appContext, bestGuessDeviceId, developerModeChecker.check());
            ClientSettings clientSettings = createClientSettings(properties);
            ConnectionConfig connectionConfig = new ConnectionConfig(AppEnvironment.getDeviceModelName(), AppEnvironment.getSdkVersion());
            ApiClient apiClient = new ApiClient(clientSettings, new SecureRandom(), connectionConfig, appKey, sdkContext, requestHandler);
            SdkParametersManager sdkParametersManager = new SdkParametersManager(sdkContext, ApptimizeRuntime.readAliasKey(properties));
            initRunnable = new InitRunnable(appKey, appContext, properties, options, apiClient, bestGuessDeviceId,
                    sdkParametersManager, developerModeChecker);
        } catch (SetupException e) {
            Log.e(logTag, e.getMessage(), e);
            return;
        }

        initRunnable.run();
        if (!isSetUp()) {
            return;
        }
        new TimedInitTask(properties, appContext).run();
        new MetadataWaitTask(new MetadataOwner(options, new TimeoutException(String.valueOf(options.getUpdateMetaDataTimeout()))), start).run();
    }

    /** True once setup has completed and until shutdown. */
    public static boolean isSetUp() {
        return setupComplete && runtime != null;
    }

    /** Enables the SDK again after {@link #disable()}. */
    public static void enable() {
        MainThreadExecutor.execute(new EnableTask(enableState));
    }

    /** Disables the SDK: its parts stop until {@link #enable()} sets it up again. */
    public static void disable() {
        enableState.setEnabled(false);
        if (runtime != null) {
            MainThreadExecutor.execute(new ShutdownTask());
            runtime.stopWorkers();
        }
    }

    /** Offline mode: no metadata fetches and no editor link while on. */
    public static void setOffline(boolean offline) {
        new OfflineModeTask(offline).run();
    }

    /** Builds the SDK's parts again with the context, key, options and properties of the last setup. */
    public static void setupAgain() {
        MainThreadExecutor.execute(new SetupAgainTask(true));
    }

    /** Stops the workers, the experiment manager, the editor link and the event sink. */
    public static void shutdown() {
        MainThreadExecutor.execute(new ShutdownTask());
        if (runtime != null) {
            runtime.stopWorkers();
        }
        setupComplete = false;
    }

    /** Forces enrollment in the given variant id. */
    public static void forceVariant(long variantId) {
        MainThreadExecutor.execute(new VariantSelectTask(new ForcedVariant(variantId)));
    }

    public static void setOnTestEnrollmentChangedListener(OnTestEnrollmentChangedListener listener) {
        new ListenerNotifyTask(listener).run();
    }

    public static void addOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        new ListenerDispatchTask(listener).run();
    }

    /** The SDK was enabled again: build its parts again. */
    static void onEnabled() {
        new SetupAgainTask(true).run();
    }

    /** The SDK cannot run on this device: log why and stay off. */
    static void disableUnsupported(String reason) {
        ApptimizeLogger.logErrorForced(logTag, reason);
        enableState.setEnabled(false);
    }

    /** The kill switch names this device: turn the SDK off. */
    static void disableByKillSwitch() {
        disable();
    }

    /** Creates the kill-switch controller for this device. */
    static void initDeviceState(Context context, String deviceId, boolean developerMode) {
        controller = new SessionConfigCache(context, sdkContext, true, developerMode);
    }

    /**
     * Reads the server addresses, intervals and flags from the setup properties. The keys the readers use
     * are hidden; a key the validation rejects or an interval that is not a number is a SetupException.
     */
    static ClientSettings createClientSettings(Properties properties) throws SetupException {
        ApptimizeRuntime.validateProperties(properties);
        String metadataUrl = ApptimizeRuntime.readMetadataUrl(properties);
        String resultsUrl = ApptimizeRuntime.readResultsUrl(properties);
        Long pollInterval = ApptimizeRuntime.readPollInterval(properties);
        Long flushInterval = ApptimizeRuntime.readFlushInterval(properties);
        Boolean enabled = ApptimizeRuntime.readEnabledFlag(properties);
        String engageUri = ApptimizeRuntime.readEngageUri(properties);
        boolean debug = ApptimizeRuntime.readDebugFlag(properties);
        ClientSettings override = clientSettingsOverride;
        if (override != null) {
            return override;
        }
        return new ClientSettings(metadataUrl, resultsUrl, engageUri, pollInterval, flushInterval, enabled, debug);
    }

    /**
     * Creates the SDK's parts, joins them, starts the workers and the first metadata fetch.
     */
    static void completeSetup(Context context, String appKey, String deviceId, ApiClient apiClient,
                              DeveloperModeChecker developerModeChecker, ApptimizeOptions options,
                              Properties properties, SdkParametersManager sdkParametersManager) {
        if (sdkContext == null || !sdkContext.getState().isReady()) {
            // first use, or a re-setup after shutdown stopped the engine state
            sdkContext = new SdkServicesLoader().load();
            core = sdkContext;
        }
        ApptimizeRuntime previous = runtime;
        if (previous != null) {
            // a re-setup replaces the running parts
            previous.getService().shutdown();
            if (previous.getDataStore() != null) {
                previous.getDataStore().close();
            }
            previous.stopWorkers();
        }
        if (metadataFetcher != null) {
            metadataFetcher.stop();
        }
        SdkServices config = sdkContext;
        ClientSettings settings = apiClient.settings;
        boolean developerMode = developerModeChecker.check();
        config.getSettings().setDebugMode(settings.isDebug());
        if (controller == null) {
            initDeviceState(context, deviceId, developerMode);
        }

        StateStore stateStore = new StateStore(context, config);
        ExperimentState savedState = stateStore.getState();
        String userId = AppEnvironment.getStoredUserId(context);
        ExperimentManager manager = new ExperimentManager(stateStore, new EventTracker(userId), new PropertyStore(),
                new ExperimentStore(new Registry(), config), new AttributeStore(), new FeatureFlagStore(),
                new GroupStore(), new EnrollmentTracker(),
                null, null, activeListener, experimentsProcessedListeners,
                new AppValueLookup(), deviceId, deviceId, userId,
                new HashMap<String, Object>(), new HashMap<String, Object>(),
                new ServerConfig(savedState), new ServerConfig(savedState), null,
                new ResultsUploader(context, config, settings.getResultsUrl(), settings.getFlushInterval()),
                context, config, sdkParametersManager, ApptimizeRuntime.readTrackingFlag(properties), false);

        MetadataFetcher sink = new MetadataFetcher(apiClient, manager, config, controller);
        MessageDispatcher dispatcher = new MessageDispatcher(appKey, deviceId, userId, settings.getEngageUri(),
                new SettingsSource(), manager, sink, config, false);

        Worker primaryWorker = new Worker();
        Worker secondaryWorker = new Worker();
        ApptimizeRuntime newRuntime = new ApptimizeRuntime(manager, dispatcher, config, context, appKey,
                primaryWorker, secondaryWorker, options, properties, developerMode);
        worker = primaryWorker;
        metadataFetcher = sink;
        runtime = newRuntime;
        setupParams = newRuntime;
        newRuntime.initialize();
        setupComplete = true;
        enableState.setEnabled(true);
        new WatchdogManager(config.getErrorReporter()).start(WATCHDOG_INTERVAL_MS);

        attachEditorLink();
        sink.fetchNow();
    }

    /** Lets the foreground tracker connect the editor link while the app is in the foreground; editor commands get snapshots. */
    static void attachEditorLink() {
        ForegroundTracker tracker = foregroundTracker;
        ApptimizeRuntime current = runtime;
        if (tracker != null && current != null && current.getDataStore() != null) {
            ActivityTracker t = actionRunner.getTracker();
            current.getDataStore().setHandler(new EventHandler(current.getDataStore(),
                    new EventRecorder(current.getDataStore(), t.getScheduler(), t.getFactory(), core)));
            tracker.addListener(new ListenerBinding(current.getDataStore()));
        }
    }

    /** The app's own attribute values: none are supplied through this facade. */
    static final class AppValueLookup implements ValueLookup {
        @Override
        public boolean has(String name) {
            return false;
        }

        @Override
        public Object get(String name) {
            return null;
        }

        @Override
        public Map<String, Object> lookup() {
            return Collections.emptyMap();
        }
    }
}
