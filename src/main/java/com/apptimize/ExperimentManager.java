/*
 * Coordinates the SDK's experiment state around an EnrollmentEngine, which works out enrollments
 * from the server payload, the attributes and the stored enrolled ids. The nested callbacks react
 * to each engine refresh or enrollment. They record enrollments and activations in the
 * EventTracker, update the metrics, attribute and enrollment stores, push styles to the view layer
 * and ask the ResultsUploader to send data. Many public methods are synchronized on the instance
 * and return at once after shutdown() has set the volatile flag. Listener calls are read under the
 * lock and posted through ListenerPoster. Each apply is counted in pendingCount, and the engine
 * commits what it held back whenever the count returns to zero.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExperimentManager {
    // Encoded string table, decoded once when the class is loaded
    private static final String[] STRINGS;

    static {
        // Each entry goes through decode when the class loads. The STRINGS indexes used across
        // this class point at positions in this array, so the entries must keep their order.
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", ""
        };
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    static final String logTag = ExperimentManager.class.getSimpleName();

    private final Storage sessionState;
    private final StateStore stateStore;
    final EventTracker eventTracker;
    private final PropertyStore customProperties;
    private final ExperimentStore metricsStore;
    private final AttributeStore attributeStore;
    private final FeatureFlagStore featureFlags;
    private final GroupStore experimentGroups;
    private final EnrollmentTracker enrollmentTracker;
    private final EnrollmentEngine enrollmentEngine;
    final ResultsUploader uploader;
    private final Context appContext;
    private SdkServices configProvider;
    private final ValueLookup attributeSupplier;
    /**
     * This flag, together with both reflected methods having been found, gates
     * reportToExternalTool.
     */
    private final boolean reflectionEnabled;

    private final TaskQueue backgroundTaskQueue;

    private final String environment;
    private String userId;
    /**
     * The field is volatile so that the unlocked checks at the start of methods such as
     * trackEvent, recordEvent and unenrollExperiment see a shutdown() made on another thread.
     */
    volatile boolean shutdown;
    private SdkParametersManager deviceSettings;
    /**
     * Counts the pending apply steps and the startup hold. adjustPendingCount and PendingCounter
     * change it, and the engine commits once it is back at zero.
     */
    private int pendingCount = 0;
    private PendingCounter pendingCounter;
    /**
     * A copy-on-write list lets applyState and the notify methods iterate while listeners are
     * added from other threads.
     */
    List<CompletionListener> experimentListeners = new CopyOnWriteArrayList();

    private Apptimize.OnExperimentRunListener experimentRunListener;
    private Apptimize.OnTestRunListener testRunListener;
    private Apptimize.OnTestEnrollmentChangedListener enrollmentChangedListener;
    private List<Apptimize.OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList();
    private List<ExperimentTrackingListener> trackingListeners = new CopyOnWriteArrayList();
    /**
     * Holds the ids whose activation was handled since applyState last cleared the set.
     * activateExperiment and unenrollExperiment rely on add() returning false to skip tracking the
     * same activation again.
     */
    private final Set<Long> processedExperimentIds = new HashSet();
    /**
     * Holds the enrolled ids restored from the saved state. addEnrollmentId, removeEnrollmentId
     * and clearEnrollmentIds change it, and it is passed to each engine refresh and enrollment.
     */
    private final Set<Long> experimentIds;
    final boolean trackingEnabled;
    /**
     * Both methods are looked up once by loadReflectionHooks and stay null when the class or the
     * method is not present.
     */
    private Method trackMethod = null;
    private Method setTestsMethod = null;

    /**
     * Fields are assigned first because the later steps read them: loadReflectionHooks, the
     * StartupCallback, the engine and the first refresh. The refresh at the end needs the engine,
     * the restored ids and the config callback all in place.
     */
    public ExperimentManager(StateStore stateStore, EventTracker eventTracker, PropertyStore propertyStore, ExperimentStore metricsStore, AttributeStore attributeStore, FeatureFlagStore featureFlagStore, GroupStore groupStore, EnrollmentTracker enrollmentTracker,
                              Apptimize.OnExperimentRunListener experimentRunListener, Apptimize.OnTestRunListener testRunListener, Apptimize.OnTestEnrollmentChangedListener enrollmentChangedListener, List<Apptimize.OnExperimentsProcessedListener> processedListeners,
                              ValueLookup attributeSupplier, String firstInstallId, String environment, String userId,
                              Map<String, Object> attributes, Map<String, Object> attributeMap,
                              ServerConfig appState, ServerConfig lastGoodState, SessionListener reachabilityMonitor, ResultsUploader uploader,
                              Context appContext, SdkServices config, SdkParametersManager deviceInfo, boolean trackingEnabled, boolean reflectionEnabled) {
        this.sessionState = config.getStorage();
        this.stateStore = stateStore;
        this.eventTracker = eventTracker;
        this.customProperties = propertyStore;
        this.metricsStore = metricsStore;
        this.attributeStore = attributeStore;
        this.featureFlags = featureFlagStore;
        this.experimentGroups = groupStore;
        this.enrollmentTracker = enrollmentTracker;
        this.attributeSupplier = attributeSupplier;
        this.environment = environment;
        this.userId = userId;

        this.uploader = uploader;
        this.appContext = appContext;
        this.configProvider = config;

        this.experimentRunListener = experimentRunListener;
        if(processedListeners != null){
            this.processedListeners.addAll(processedListeners);
        }
        this.testRunListener = testRunListener;
        this.enrollmentChangedListener = enrollmentChangedListener;

        this.trackingEnabled = trackingEnabled;

        this.deviceSettings = deviceInfo;
        this.reflectionEnabled = reflectionEnabled;
        // This queue over the shared executor runs the RecordEnrollmentTask items that
        // recordEnrollmentAsync adds.
        this.backgroundTaskQueue = new TaskQueue(ExecutorHolder.executor);

        this.loadReflectionHooks();

        // pendingCounter must exist before the StartupCallback is built, because that constructor
        // calls adjustPendingCount. The count becomes 1 there, so no commit reaches the engine
        // before the engine is created below.
        pendingCounter = new PendingCounter(this);

        // The StartupCallback raises pendingCount to 1 now and lowers it again when the group
        // store runs it. Until then, no apply can bring the count to zero and commit.
        groupStore.addStartupCallback(new StartupCallback(this));

        // These extra adapters are handed to the engine next to the states: the SDK parameters
        // adapter, the group store's adapter and the reachability monitor.
        List extraAdapters = new ArrayList();
        extraAdapters.add(new SdkParamsAdapter(deviceInfo));
        extraAdapters.add(groupStore.getAdapter());
        extraAdapters.add(reachabilityMonitor);

        this.enrollmentEngine = new EnrollmentEngine(stateStore, appState, lastGoodState, extraAdapters, this, deviceInfo, featureFlagStore, environment, userId, firstInstallId, config, groupStore.getOptions());

        uploader.attach(this);
        // ConfigCallback captures the engine's active state at this point as already applied, so
        // only a later, different state makes it call applyPendingState.
        this.enrollmentEngine.setConfigCallback(new ConfigCallback(this));

        // With no saved state, the enrolled-id set starts empty and the refresh below runs with no
        // stored ids.
        ExperimentState savedState = stateStore.getState();
        if(savedState != null){
            this.experimentIds = savedState.getEnrolledIds();
            ApptimizeLogger.logInfo(logTag, STRINGS[4] + this.experimentIds.toString());
        } else {
            this.experimentIds = new HashSet();
        }

        // The first refresh passes the caller's attributes. Its RefreshCallback then applies the
        // state only if the engine has an active one.
        this.refreshExperiments(attributes, attributeMap);
    }

    /**
     * Each character is XORed with one of five fixed keys chosen by its index modulo 5, so the key
     * sequence repeats every five characters. For example, index 7 gives 7 % 5 = 2 and uses the
     * third key. The result is interned, so equal decoded entries share one instance.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Reports each enrolled experiment of the given snapshot as unenrolled, with reason
     * CUSTOMER_USER_ID_CHANGED; a null snapshot reports nothing. setUserId calls this before the
     * id changes, so listeners see the enrollments of the old user.
     */
    private void unenrollAllEnrollments(ExperimentSnapshot snapshot) {
        if (snapshot == null) {
            return;
        }
        Iterator<Enrollment> enrollments = snapshot.getEnrollments(snapshot.getEnrolledExperiments()).iterator();

        while(enrollments.hasNext()) {
            Enrollment enrollment = enrollments.next();
           this.notifyUnenrolled(enrollment, Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);
        }

    }
    /**
     * compare passes the enrollments it finds gained or lost between the two snapshots to
     * SyncCallback, which posts the listener calls. setUserId passes null as the old snapshot.
     */
    private void syncUserState(ExperimentSnapshot oldSnapshot, ExperimentSnapshot newSnapshot) {
        ExperimentSnapshot.compare(oldSnapshot, newSnapshot, new SyncCallback(this));
    }
    /**
     * RefreshCallback is the follow-up here; it applies the state once the engine has an active
     * one.
     */
    private synchronized void refreshExperiments(Map<String, Object> customAttributes, Map<String, Object> internalAttributes) {
        this.refreshExperimentsWith(customAttributes, internalAttributes, new RefreshCallback(this));
    }

    /**
     * Stores the custom and internal attributes, then asks the engine to refresh with the stored
     * metrics, the enrolled ids and a fresh ConfigSnapshot. The ApplyStateCallback runs
     * handleStateUpdate first and then dispatchCallback, so every caller's task sees the tracker
     * already updated.
     */
    private synchronized void refreshExperimentsWith(Map<String, Object> customAttributes, Map<String, Object> internalAttributes, BaseTask dispatchCallback) {
        boolean stateChanged = false;
        // The non-short-circuit | updates both scopes even when the first one already changed;
        // with || the internal attributes would be skipped whenever the custom ones changed.
        if(this.attributeStore.update(AttributeScope.CUSTOM, customAttributes) | this.attributeStore.update(AttributeScope.INTERNAL, internalAttributes)){
            stateChanged = true;
        }

        // This metrics snapshot goes to the ApplyStateCallback. handleStateUpdate later compares
        // its version with the store's version at that time.
        ExperimentVariants payload = this.metricsStore.getSnapshot();

        this.enrollmentEngine.refresh(payload, this.experimentIds, this.createSnapshot(), new ApplyStateCallback(this, stateChanged, payload, dispatchCallback));
    }
    /**
     * Runs after each engine refresh. It updates the enrollment tracker from the current snapshot
     * and, if the attributes changed, queues an enrollment record listing every active experiment.
     * It then asks for an upload when there is something to send.
     */
    private synchronized void handleStateUpdate(boolean stateChanged, ExperimentVariants snapshot) {
        ApptimizeLogger.logDebug(logTag, STRINGS[32]);
        ExperimentSnapshot enrolled = this.getSnapshot();
        if (enrolled != null) {
            this.enrollmentTracker.update(enrolled);
        }

        if (stateChanged) {
            List<TestRecord> records = new LinkedList();
            Iterator<Long> ids = this.getExperimentIds().iterator();

            while(ids.hasNext()) {
                Long experimentId = ids.next();
                records.add(this.buildTestRecord(experimentId));
            }

            this.eventTracker.trackEnrollments(this.getExperimentIds(), records);
        }

        // There is no upload when the refresh's metrics version is not newer than the store's and
        // no event waits. For example, versions 3 and 3 with an empty queue skip the upload, while
        // version 4 against 3, or any pending event, calls requestUpload.
        if(snapshot.getVersion() <= this.metricsStore.getVersion() && !eventTracker.hasPending()) {
        } else {
            this.uploader.requestUpload();
        }
    }
    /**
     * Passes a server payload to the engine with the stored metrics, the enrolled ids and a fresh
     * config snapshot, and no follow-up task; it is ignored after shutdown.
     */
    synchronized void recordEnrollment(ResponseParser snapshot, String userId, String deviceId, boolean returningDevice) {
        if(this.shutdown) {

        } else {
            this.enrollmentEngine.enroll(snapshot, userId, deviceId, returningDevice, this.metricsStore.getSnapshot(), this.experimentIds, this.createSnapshot(), null);
        }
    }
    /**
     * Defers recordEnrollment to the background queue, so the caller does not wait for this lock
     * or the engine; the shutdown check then happens when the task runs.
     */
    void recordEnrollmentAsync(ResponseParser experimentPayload, String userId, String deviceId, boolean returningDevice) {
        this.backgroundTaskQueue.enqueue(new RecordEnrollmentTask(this, experimentPayload, userId, deviceId, returningDevice));
    }

    /**
     * Works like recordEnrollment but has no returning-device flag and hands the given task to the
     * engine.
     */
    public synchronized void recordEnrollmentWithCallback(ResponseParser experimentPayload, String userId, String deviceId, BaseTask task) {
        if(this.shutdown) {

        } else {
            this.enrollmentEngine.enrollWithTask(experimentPayload, userId, deviceId, this.metricsStore.getSnapshot(), this.experimentIds, this.createSnapshot(), task);
        }
    }

    public synchronized void addExperiment(ResponseParser experimentPayload) {
        if(this.shutdown) {

        } else {
            this.enrollmentEngine.addPayload(experimentPayload);
        }
    }

    public synchronized void flushPendingChanges() {
        if(this.shutdown) {

        } else {
            this.enrollmentEngine.flush();
        }
    }
    /**
     * Applies the engine's state. It clears the processed ids so activations are tracked again,
     * records the applied state, and updates the enrollment tracker and the metrics. It then
     * pushes styles and reads the supplied attributes. Saving is scheduled last, and the listeners
     * are told after the stores already hold the new state.
     */
    private synchronized void applyState(boolean forceReport, ExperimentVariants snapshot) {
        this.processedExperimentIds.clear();

        List<TestRecord> records = new LinkedList();
        Iterator<Long> ids = this.getExperimentIds().iterator();

        while(ids.hasNext()) {
            Long experimentId = ids.next();
            records.add(this.buildTestRecord(experimentId));
        }

        // forceReport reports version -1; otherwise the revision of the active payload is used.
        // getCurrentExperimentState() must be non-null here, and RefreshCallback and
        // ConfigCallback check for that before calling applyPendingState.
        if (forceReport) {
            this.eventTracker.trackStateApplied(-1, this.getExperimentIds(), records);
        } else {
            int versionId = this.getCurrentExperimentState().getPayload().getRevision();
            this.eventTracker.trackStateApplied(versionId, this.getExperimentIds(), records);
        }

        this.enrollmentTracker.update(this.getSnapshot());
        this.metricsStore.update(snapshot.getVariantsById(), snapshot.getVariantList());
        this.applyStyles();

        Map dispatchAttributes;
        // A lookup that throws is logged and treated as an empty map, so applying the state goes
        // on.
        try {
            dispatchAttributes = this.attributeSupplier.lookup();
        } catch (RuntimeException e) {
            ApptimizeLogger.logInfoWithThrowable(logTag, STRINGS[26], e);
            dispatchAttributes = new HashMap();
        }

        // When the supplied attributes changed, another enrollment record with the same list is
        // queued.
        if (this.attributeStore.update(AttributeScope.SUPPLIED, dispatchAttributes)) {
            this.eventTracker.trackEnrollments(this.getExperimentIds(), records);
        }

        this.uploader.onDataChanged();
        this.scheduleSync();
        this.notifyListeners();
        for (CompletionListener listener : this.experimentListeners) {
            listener.onComplete();
        }
    }

    /**
     * Hands the enrolled variants' assignments (an EntryItem value is a view change) to the live views; also called
     * when the view layer starts after the enrollment.
     */
    synchronized void applyStyles() {
        // StyleCollector gathers the assignments from each enrolled variant's rule tree. With no
        // snapshot, the list stays empty and an empty list is passed on.
        List styles = new ArrayList();
        ExperimentSnapshot enrolled = this.getSnapshot();
        for (Object variant : enrolled == null ? Collections.emptyList() : enrolled.getEnrollments(enrolled.getEnrolledExperiments())) {
            ResponseParser.walk((Rule) variant, new StyleCollector(null, styles));
        }
        // Nothing is pushed after shutdown or while Apptimize.actionRunner is not set. In that
        // case the collected list is simply dropped, and the view layer calls this again when it
        // starts.
        if (!this.shutdown && Apptimize.actionRunner != null) {
            Apptimize.actionRunner.getTracker().setStyles(styles);
        }
    }

    // The stored metrics, holding the engine's metrics of the experiments enrolled now.
    private synchronized ExperimentVariants enrolledMetrics() {
        // Keeps the stored variant list and version but takes the per-experiment metrics from the
        // engine snapshot; with no snapshot, the stored metrics are returned as they are.
        ExperimentVariants current = this.metricsStore.getSnapshot();
        ExperimentSnapshot snapshot = this.getSnapshot();
        if (snapshot == null) {
            return current;
        }
        return new ExperimentVariants(snapshot.getSnapshots(), current.getVariantList(), current.getVersion());
    }

    // Applies the state as one pending step; the engine commits the state once no step is pending.
    private void applyPendingState() {
        // The count goes up before applyState and down in finally, so a throwing applyState still
        // brings the count back and lets the engine commit at zero.
        this.adjustPendingCount(Integer.valueOf(1));
        try {
            this.applyState(false, this.enrolledMetrics());
        } finally {
            this.adjustPendingCount(Integer.valueOf(-1));
        }
    }

    /**
     * Runs FlushRunnable on the shared pool, so saving the ids and flushing the metrics happen off
     * the calling thread.
     */
    final synchronized void scheduleSync() {
        ExecutorHolder.pool.submit(new FlushRunnable(this));
    }

    /**
     * The listener list is copied under the lock and the calls are posted from the copy. Listeners
     * therefore run outside this lock, and later add or remove calls do not change this round.
     */
    final void notifyListeners() {
        LinkedList list;
        synchronized(this) {
            list = new LinkedList(this.processedListeners);
        }
        ListenerPoster.post(new NotifyListenersTask(this, list));
    }

    /**
     * The listener is read under the lock but posted outside it; with no listener, no test info is
     * built.
     */
    private void notifyUnenrolled(Enrollment enrollment, Apptimize.UnenrollmentReason reason) {
        Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
        synchronized(this){
            enrollmentListener = this.enrollmentChangedListener;
        }

        if(enrollmentListener != null){
            ApptimizeTestInfo testInfo = this.toTestInfo(enrollment);
            ListenerPoster.post(new NotifyUnenrolledTask(this, enrollmentListener, testInfo, reason));
        }
    }

    /**
     * Mirrors notifyUnenrolled for a gained enrollment, using the same lock-then-post order.
     */
    private void notifyEnrolled(Enrollment enrollment) {
        Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
        synchronized(this) {
            enrollmentListener = this.enrollmentChangedListener;
        }

        if (enrollmentListener != null) {
            ApptimizeTestInfo testInfo = this.toTestInfo(enrollment);
            ListenerPoster.post(new NotifyEnrolledTask(this, enrollmentListener, testInfo));
        }
    }

    /**
     * Bundles everything targeting may read: the supplier, the attributes, the merged attributes,
     * the flags, the custom properties, the groups, the SDK parameters and the active revision.
     * The revision is 0 while there is no active state.
     */
    final synchronized ConfigSnapshot createSnapshot() {
        int revision = 0;
        ExperimentState activeExperiments = this.getCurrentExperimentState();
        if (activeExperiments != null) {
            revision = activeExperiments.getPayload().getRevision();
        }

        return new ConfigSnapshot(this.attributeSupplier, this.getAttributes(), this.getAttributeMap(), this.getFeatureFlags(), this.getCustomProperties(), this.getExperimentGroups(), this.deviceSettings.getParameters(), revision);
    }
    /**
     * Each change to the ids is followed by a refresh with empty attribute maps and then a save of
     * the ids; adding an id already present changes nothing in the set but still refreshes and
     * saves.
     */
    public synchronized void addEnrollmentId(Long experimentId) {
        if(this.shutdown) {

        } else {
            this.experimentIds.add(experimentId);
            this.refreshExperiments(Collections.EMPTY_MAP, Collections.EMPTY_MAP);
            this.saveState();
        }
    }

    /**
     * Removing an id that is not present still refreshes and saves.
     */
    public synchronized void removeEnrollmentId(Long experimentId) {
        if(this.shutdown) {

        } else {
            this.experimentIds.remove(experimentId);
            this.refreshExperiments(Collections.EMPTY_MAP, Collections.EMPTY_MAP);
            this.saveState();
        }
    }

    public synchronized void clearEnrollmentIds() {
        if(this.shutdown) {

        } else {
            this.experimentIds.clear();
            this.refreshExperiments(Collections.EMPTY_MAP, Collections.EMPTY_MAP);
            this.saveState();
        }
    }

    public synchronized void addExperimentListener(CompletionListener listener) {
        this.experimentListeners.add(listener);
    }

    public synchronized void addTrackingListener(ExperimentTrackingListener listener) {
        this.trackingListeners.add(listener);
    }

    /**
     * Writes the enrolled ids into the stored state through withEnrolledIds; without a stored
     * state, it only logs.
     */
    public synchronized void saveState() {
        if(this.shutdown) {

        } else {
            ExperimentState appState = this.stateStore.getState();
            if(appState == null) {
                ApptimizeLogger.logInfoForced(logTag, STRINGS[31]);
            } else {
                this.stateStore.saveState(appState.withEnrolledIds(this.experimentIds));
            }
        }
    }

    /**
     * Works like saveState, but stores the storage's current session instead of the ids.
     */
    public synchronized void persistSnapshot() {
        if(this.shutdown) {

        } else {
            ExperimentState appState = this.stateStore.getState();
            if(appState == null) {
                ApptimizeLogger.logInfoForced(logTag, STRINGS[23]);
            } else {
                this.stateStore.saveState(appState.withSession(this.sessionState.getCurrent()));
            }
        }
    }
    /**
     * Returns null while nothing is stored.
     */
    public synchronized Long getCurrentVersion() {
        ExperimentState appState = this.stateStore.getState();
        return appState != null?appState.getVersion():null;
    }
    /**
     * Outside debug mode, the change goes through PendingCounter, which updates and checks the
     * count under the manager's lock; in debug mode, the count is updated here directly. Either
     * way, reaching zero calls commitPending. For example, startup raises the count to 1,
     * applyPendingState to 2 and its finally back to 1, and the StartupCallback's run then brings
     * it to 0 and commits.
     */
    private void adjustPendingCount(Integer delta) {
        ApptimizeLogger.logVerboseForced(logTag, STRINGS[35] + delta);
        if(!this.configProvider.getSettings().isDebugMode()) {
            this.pendingCounter.invoke(STRINGS[33], delta);
        } else {
            this.pendingCount += delta.intValue();
            ApptimizeLogger.logVerboseForced(logTag, STRINGS[34] + this.pendingCount);
            if(this.pendingCount == 0) {
                synchronized(this) {
                    this.enrollmentEngine.commitPending();
                }
            }
        }
    }

    /**
     * Registers SessionListenerImpl with the given source, so a session start saves the session
     * and a session end requests an upload.
     */
    public void addSessionListener(Listenable listener) {
        listener.addListener(new SessionListenerImpl(this));
    }

    /**
     * Forwards snapshots to the tracker's queue; after shutdown they are dropped here before
     * reaching it.
     */
    public void addEvents(List<EventSnapshot> eventSnapshots) {
        if(this.shutdown) {

        } else {
            this.eventTracker.addSnapshots(eventSnapshots);
        }
    }

    public void removeEvents(List<EventSnapshot> eventSnapshots) {
        if(this.shutdown) {

        } else {
            this.eventTracker.removeSnapshots(eventSnapshots);
        }
    }

    /**
     * This is called outside the lock from the finally blocks of getVariable and
     * unenrollExperiment; the copy-on-write list allows iterating while listeners are added.
     */
    private void notifyListenersOfId(long id) {
        Iterator<ExperimentTrackingListener> listeners = this.trackingListeners.iterator();

        while(listeners.hasNext()) {
            ExperimentTrackingListener l = listeners.next();
            l.onExperimentUsed(id);
        }

    }

    /**
     * recordEvent and trackSimpleEvent call this before taking the lock, and the other track
     * methods call it while holding it.
     */
    private void notifyListenersOfEvent(String eventName, EventSource source, Map<String, Object> properties) {
        Iterator<ExperimentTrackingListener> listeners = this.trackingListeners.iterator();

        while(listeners.hasNext()) {
            ExperimentTrackingListener l = listeners.next();
            l.onEvent(eventName, source, properties);
        }
    }

    /**
     * Looks up a variable by identifier. The active variant's value comes first; otherwise the
     * registered default is returned after a warning whose text depends on whether it is an
     * OverrideStyle. The result is null when neither exists, when there is no snapshot, or after
     * shutdown.
     */
    public NamedStyle getVariable(String identifier) {
        if(this.shutdown) {
            return null;
        } else {
            Long experimentId = null;
            try {
                synchronized(this) {
                    ExperimentSnapshot snapshot = this.getSnapshot();
                    if(snapshot == null) {
                        return null;
                    }

                    experimentId = snapshot.getVariableExperimentIds().get(identifier);
                    NamedStyle activeValue = snapshot.getActiveVariables().get(identifier);
                    if(activeValue != null) {
                        return activeValue;
                    }

                    NamedStyle variableValue = snapshot.getRegisteredVariables().get(identifier);
                    if(variableValue != null) {
                        if(variableValue instanceof OverrideStyle) {
                            ApptimizeLogger.logWarningForced(logTag, STRINGS[43] + NameFormatter.format(identifier) + STRINGS[46]);
                        } else {
                            ApptimizeLogger.logWarningForced(logTag, STRINGS[45] + NameFormatter.format(identifier) + STRINGS[44]);
                        }
                    }
                    return variableValue;
                }
            } finally {
                // experimentId is set before either return, so the tracking listeners hear of the
                // experiment whether its active value or the default was used. With no snapshot,
                // or for an identifier with no experiment, it stays null and nobody is told.
                if(experimentId != null) {
                    this.notifyListenersOfId(experimentId.longValue());
                }
            }
        }
    }

    /**
     * Finds the enrollment in the snapshot's payload under the lock and reports a new enrollment
     * to the external tool. The run listeners are then posted outside the lock. Nothing is posted
     * when there is no snapshot, when the payload is not a ResponseParser, or when the experiment
     * is not found.
     */
    private void notifyExperimentRun(Long experimentId, boolean isNewEnrollment) {
        Apptimize.OnExperimentRunListener experimentRunListener;
        Apptimize.OnTestRunListener testRunListener;
        Enrollment enrollment;
        synchronized(this) {
            ExperimentSnapshot snapshot = this.getSnapshot();
            if(snapshot == null) {
                return;
            }

            experimentRunListener = this.experimentRunListener;
            testRunListener = this.testRunListener;
            enrollment = null;
            Object payload = snapshot.getState().getPayload();
            if(payload instanceof ResponseParser) {
                enrollment = ((ResponseParser)payload).findEnrollment(experimentId.longValue());
                if(isNewEnrollment) {
                    this.reportToExternalTool(enrollment);
                }
            }
        }

        if(enrollment == null) {

        } else {
            // This is printed whenever the enrollment is found, whether or not listeners are set.
            DebugLog.print(STRINGS[27] + isNewEnrollment + STRINGS[30] + (experimentRunListener != null?STRINGS[28]:STRINGS[29]) + " " + enrollment.getExperimentId() + "" + enrollment.getTestName() + "" + enrollment.getVariantName());
            if(experimentRunListener != null) {
                ListenerPoster.post(new NotifyRunTask(this, experimentRunListener, enrollment, isNewEnrollment));
            }

            if(testRunListener != null) {
                ApptimizeTestInfo testInfo = this.toTestInfo(enrollment);
                ListenerPoster.post(new NotifyTestRunTask(this, testRunListener, testInfo, isNewEnrollment));
            }

        }
    }
    /**
     * Marks participation when code reads a variable of an enrolled experiment, but only if the
     * identifier has an active value. Participation is then recorded and the run listeners are
     * notified on every call. Removing the metrics entry, tracking the activation, storing the
     * test versions and flagging the upload happen only on the first call since the last
     * applyState.
     */
    public synchronized void activateExperiment(String activationIdentifier) {
        if(this.shutdown) {

        } else {
            ExperimentSnapshot enrolled = this.getSnapshot();
            if(enrolled == null) {

            } else {
                Long boxedId = enrolled.getVariableExperimentIds().get(activationIdentifier);
                if(boxedId == null) {

                } else {
                    long experimentId = boxedId.longValue();
                    Enrollment experiment = this.findExperiment(experimentId);
                    if(experiment == null) {

                    } else {
                        if(enrolled.getActiveVariables().containsKey(activationIdentifier)) {
                            boolean isNewEnrollment = this.enrollmentTracker.recordParticipation(experimentId, experiment.getVersion());
                            this.notifyExperimentRun(Long.valueOf(experimentId), isNewEnrollment);
                            // add() returns false for an id already handled since applyState
                            // cleared the set, so repeated calls only record participation and
                            // notify the listeners.
                            if(!this.processedExperimentIds.add(Long.valueOf(experimentId))) {

                            } else {
                                if(DebugLog.sink != null) {
                                    DebugLog.print(STRINGS[42] + experimentId + "" + experiment.getTestName() + "" + experiment.getVariantName());
                                }
                                this.metricsStore.removeEntry(experimentId);
                                this.eventTracker.trackActivation(this.buildTestRecord(experimentId));
                                this.persistExperimentAttributes(experimentId);
                                this.uploader.onDataChanged();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Searches the engine's active state first and falls back to the snapshot's state. It returns
     * null when neither is set or when the payload is not a ResponseParser.
     */
    private Enrollment findExperiment(long experimentId) {
        ExperimentState stateToSearch = this.enrollmentEngine.getActiveState();
        if(stateToSearch == null) {
            stateToSearch = this.getSnapshot().getState();
            if(stateToSearch == null) {
                return null;
            }
        }

        ExperimentPayload payload = stateToSearch.getPayload();
        return !(payload instanceof ResponseParser)?null:((ResponseParser)payload).findEnrollment(experimentId);
    }

    /**
     * Unknown experiments still get a record, with -1 for the variant and the version, so every id
     * in the caller's list yields an entry.
     */
    private TestRecord buildTestRecord(long experimentId) {
        Enrollment experiment = this.findExperiment(experimentId);
        if(experiment == null) {
            return new TestRecord(experimentId, -1L, -1L);
        } else {
            return new TestRecord(experiment.getExperimentId(), experiment.getVariantId(), experiment.getVersion());
        }
    }
    /**
     * Records the enrollment's version under two TEST_VERSIONS keys: one built from the experiment
     * id and variant id, the other from the test identifier and variant id. It is skipped for
     * version -1 or when both keys are already set. updateAttribute with TEST_VERSIONS does not
     * start a refresh, because updateAttributeMap leaves that scope out.
     */
    private void persistExperimentAttributes(long experimentId) {
        Enrollment enrollment = this.findExperiment(experimentId);
        if(enrollment == null) {

        } else {
            if(enrollment.getVersion() != -1) {
                String experimentKey = "" + experimentId + "" + enrollment.getVariantId();
                String enrollmentKey = "" + enrollment.getTestIdentifier() + "" + enrollment.getVariantId();
                if(this.attributeStore.getValue(AttributeScope.TEST_VERSIONS, experimentKey) != null && this.attributeStore.getValue(AttributeScope.TEST_VERSIONS, enrollmentKey) != null) {
                    ApptimizeLogger.logVerboseForced(logTag, STRINGS[8]);
                } else {
                    ApptimizeLogger.logVerboseForced(logTag, STRINGS[7] + experimentKey + STRINGS[9] + enrollmentKey + STRINGS[10] + String.valueOf(enrollment.getVersion()));
                    this.updateAttribute(AttributeScope.TEST_VERSIONS, experimentKey, Integer.valueOf(enrollment.getVersion()));
                    this.updateAttribute(AttributeScope.TEST_VERSIONS, enrollmentKey, Integer.valueOf(enrollment.getVersion()));
                }
            }
        }
    }
    /**
     * This is a second path to activation that does not need an active variable. The first call
     * since applyState removes the metrics entry and flags an upload. If the experiment is
     * enrolled, it also tracks the activation, records participation, notifies the run listeners
     * and stores the test versions. Later calls only notify the run listeners, with
     * isNewEnrollment false, and only for enrolled ids.
     */
    public void unenrollExperiment(long experimentId) {
        if(this.shutdown) {
            DebugLog.print(STRINGS[37] + experimentId);

        } else {
            DebugLog.print(STRINGS[40] + experimentId);
            synchronized(this) {
                // The check and the work below take the lock separately; after this block the id
                // is already in the set, so a concurrent second call goes down the repeat path.
                if(!this.processedExperimentIds.add(Long.valueOf(experimentId))) {
                    DebugLog.print(STRINGS[36] + experimentId);
                    if(this.getExperimentIds().contains(Long.valueOf(experimentId))) {
                        DebugLog.print(STRINGS[38] + experimentId);
                        this.notifyExperimentRun(Long.valueOf(experimentId), false);
                    }

                    return;
                }
            }

            try {
                synchronized(this) {
                    this.metricsStore.removeEntry(experimentId);
                    if(this.getExperimentIds().contains(Long.valueOf(experimentId))) {
                        DebugLog.print(STRINGS[39] + experimentId);
                        this.eventTracker.trackActivation(this.buildTestRecord(experimentId));
                        Enrollment experiment = this.findExperiment(experimentId);
                        boolean isNewEnrollment = false;
                        if(experiment != null) {
                            isNewEnrollment = this.enrollmentTracker.recordParticipation(experimentId, experiment.getVersion());
                        }

                        this.notifyExperimentRun(Long.valueOf(experimentId), isNewEnrollment);
                        this.persistExperimentAttributes(experimentId);
                    }

                    this.uploader.onDataChanged();
                }
            } finally {
                // On the first call, the tracking listeners hear of the id from finally, even if
                // the work above throws.
                this.notifyListenersOfId(experimentId);
            }

        }
    }
    /**
     * Passes the value to the metrics store as an amount and queues a custom event whose single
     * property holds the value; listeners are told inside the lock.
     */
    public void trackNumericEvent(String eventName, double value) {
        if(this.shutdown) {

        } else {
            synchronized(this) {
                this.metricsStore.trackAmount(eventName, value);
                Map properties = new HashMap();
                properties.put(STRINGS[71], Double.valueOf(value));
                this.eventTracker.trackEvent(eventName, EventSource.CUSTOM, properties);
                this.notifyListenersOfEvent(eventName, EventSource.CUSTOM, properties);
                this.uploader.onDataChanged();
            }
        }
    }
    /**
     * Counts an amount of 1.0 and queues a custom event with an empty property map.
     */
    public void trackEvent(String eventName) {
        if(this.shutdown) {

        } else {
            synchronized (this) {
                this.metricsStore.trackAmount(eventName, 1.0D);
                HashMap properties = new HashMap();
                this.eventTracker.trackEvent(eventName, EventSource.CUSTOM, properties);
                this.notifyListenersOfEvent(eventName, EventSource.CUSTOM, properties);
                this.uploader.onDataChanged();
            }
        }
    }
    /**
     * The tracking listeners hear the event before the lock is taken. A null name throws
     * NullPointerException after the debug print, and SYSTEM and INTERNAL events are queued but
     * not counted in the metrics store.
     */
    public void recordEvent(String eventName, EventSource source, Map<String, Object> attributeMap) {
        if(this.shutdown) {

        } else {
            if(DebugLog.sink != null) {
                DebugLog.print(STRINGS[3] + source + STRINGS[0] + (eventName == null?STRINGS[2]:eventName) + "");
            }

            if(eventName == null) {
                throw new NullPointerException(STRINGS[1]);
            } else {
                this.notifyListenersOfEvent(eventName, source, attributeMap);
                synchronized (this) {
                    if(source == EventSource.SYSTEM || source == EventSource.INTERNAL) {
                    } else {
                        // The metric key is the source prefix followed by buildEventKey. For a
                        // CUSTOM event named buy, getV3Prefix gives custom: and buildEventKey
                        // returns buy, so the amount is tracked under custom:buy.
                        this.metricsStore.trackAmount(source.getV3Prefix() + buildEventKey(eventName, source, attributeMap), 1.0D);
                    }
                    this.eventTracker.trackEvent(eventName, source, attributeMap);
                    this.uploader.onDataChanged();
                }
            }
        }
    }

    /**
     * Returns the event name for every source except NAVIGATION and SCREEN_VIEW. For those two
     * sources, it ignores the name and joins up to three attribute values, chosen by which keys
     * are present and by comparing one attribute with fixed strings. When none of the checked keys
     * is present, the result is an empty string, so the metric key is the prefix alone.
     */
    private static String buildEventKey(String eventName, EventSource source, Map<String, Object> attributes) {
        String pageKey = "";
        if(source != EventSource.NAVIGATION && source != EventSource.SCREEN_VIEW) {
            return eventName;
        } else {
            if(attributes.containsKey(STRINGS[49])) {
                pageKey = pageKey + attributes.get(STRINGS[47]);
            }

            if(STRINGS[54].equals(attributes.get(STRINGS[56]))) {
                if(attributes.containsKey(STRINGS[48])) {
                    // A separator is added only when a part is already in the key, so the key
                    // never starts with one.
                    if(pageKey.length() > 0) {
                        pageKey = pageKey + STRINGS[59];
                    }

                    pageKey = pageKey + attributes.get(STRINGS[61]);
                }
            } else if(STRINGS[55].equals(attributes.get(STRINGS[57])) && attributes.containsKey(STRINGS[62])) {
                if(pageKey.length() > 0) {
                    pageKey = pageKey + STRINGS[51];
                }

                pageKey = pageKey + attributes.get(STRINGS[50]);
            }

            if(attributes.containsKey(STRINGS[60])) {
                if(pageKey.length() > 0) {
                    pageKey = pageKey + STRINGS[53] + attributes.get(STRINGS[52]) + "";
                } else {
                    pageKey = pageKey + attributes.get(STRINGS[58]);
                }
            }

            return pageKey;
        }
    }

    /**
     * Queues an attribute entry with no source and flags data for upload; no metric is counted and
     * no tracking listener is told.
     */
    public void recordEventAttributes(String eventName, Map<String, Object> attributeMap) {
        if(this.shutdown) {

        } else {
            synchronized(this) {
                this.eventTracker.trackAttributes(eventName, attributeMap);
                this.uploader.onDataChanged();
            }
        }
    }
    /**
     * Works like trackEvent, but the tracking listeners are told before the lock is taken.
     */
    public void trackSimpleEvent(String eventName) {
        if(this.shutdown) {

        } else {
            HashMap properties = new HashMap();
            this.notifyListenersOfEvent(eventName, EventSource.CUSTOM, properties);
            synchronized(this) {
                this.metricsStore.trackAmount(eventName, 1.0D);
                this.eventTracker.trackEvent(eventName, EventSource.CUSTOM, properties);
                this.uploader.onDataChanged();
            }

        }
    }
    /**
     * Uses recordMetric instead of trackAmount, then queues a custom event carrying the value as
     * its one property.
     */
    public void trackMetric(String eventName, double value) {
        if(this.shutdown) {

        } else {
            synchronized(this) {
                this.metricsStore.recordMetric(eventName, value);
                Map properties = new HashMap();
                properties.put(STRINGS[68], Double.valueOf(value));
                this.eventTracker.trackEvent(eventName, EventSource.CUSTOM, properties);
                this.notifyListenersOfEvent(eventName, EventSource.CUSTOM, properties);
                this.uploader.onDataChanged();
            }
        }
    }
    /**
     * Gathers the active state, the metrics, the attributes, the version, the pending events and
     * the experiment list under the lock. The upload then runs outside it, so tracking can
     * continue meanwhile. A null response leaves the metrics and the queue unchanged for the next
     * try. A response applies the uploaded metrics snapshot and drops only the uploaded events,
     * keeping those tracked since.
     */
    public void uploadPendingData() {
        if(this.shutdown) {

        } else {
            ExperimentState state;
            ExperimentVariants metricsSnapshot;
            Map attributes;
            Map attributeMap;
            long appVersion;
            List events;
            List experiments;

            synchronized(this) {
                state = this.enrollmentEngine.getActiveState();
                if(state == null) {
                    ApptimizeLogger.logErrorForced(logTag, STRINGS[25]);
                    return;
                }

                metricsSnapshot = this.metricsStore.getSnapshot();
                attributes = this.attributeStore.getAllByScope();
                attributeMap = this.attributeStore.getAttributes();
                appVersion = this.metricsStore.getVersion();
                events = this.eventTracker.getPendingEvents();
                experiments = state.getPayload().getExperiments();
                // There is no upload without an active state or with an empty experiment list;
                // both cases are logged as errors.
                if(experiments == null || experiments.size() == 0) {
                    ApptimizeLogger.logErrorForced(logTag, STRINGS[24]);
                    return;
                }
            }

            HttpURLConnection response = this.uploader.upload(experiments, state, metricsSnapshot, attributes, attributeMap, appVersion, events, this.getSnapshot());
            if(response != null) {
                this.metricsStore.applySnapshot(metricsSnapshot);
                this.eventTracker.onUploaded(events, response);
            }
        }
    }

    /**
     * Sets the flag first, then shuts down the tracker, the metrics store and the uploader.
     * Nothing in this class clears the flag again.
     */
    public synchronized void shutdown() {
        this.shutdown = true;
        this.eventTracker.shutdown();
        this.metricsStore.shutdown();
        this.uploader.shutdown();
    }

    /**
     * Returns an empty, modifiable list after shutdown or when the engine has no snapshot.
     */
    public synchronized List<LogEntry> getExperimentList() {
        if(this.shutdown) {
            return new ArrayList();
        } else {
            ExperimentSnapshot enrolled = this.enrollmentEngine.getSnapshot();
            if(enrolled == null) {
                return new ArrayList();
            } else {
                return enrolled.getLogEntries();
            }
        }
    }

    public synchronized ExperimentState getCurrentExperimentState() {
        return this.enrollmentEngine.getActiveState();
    }

    public synchronized void updateAttributes(Map<String, Object> attributeMap) {
        this.updateAttributeMap(AttributeScope.CUSTOM, attributeMap);
    }

    public synchronized void updateAttribute(AttributeScope attributeScope, String key, Object value) {
        this.updateAttributeMap(attributeScope, Collections.singletonMap(key, value));
    }

    /**
     * A change in any scope but TEST_VERSIONS re-runs targeting through refreshExperimentsFor.
     * TEST_VERSIONS is written by persistExperimentAttributes during activation and is left out so
     * that activation does not start a refresh.
     */
    public synchronized void updateAttributeMap(AttributeScope attributeScope, Map<String, Object> updatedAttributeMap) {
        if(this.shutdown) {

        } else {
            boolean stateChanged = this.attributeStore.update(attributeScope, updatedAttributeMap);
            if(stateChanged && attributeScope != AttributeScope.TEST_VERSIONS) {
                this.refreshExperimentsFor(STRINGS[67]);
            }
        }
    }
    public synchronized void markCategoryDirty(AttributeScope attributeScope) {
        this.markCategoriesDirty(Arrays.asList(attributeScope));
    }
    /**
     * Invalidates each listed scope, then refreshes once for the whole list; an empty list still
     * refreshes.
     */
    public synchronized void markCategoriesDirty(List<AttributeScope> categories) {
        if(this.shutdown) {

        } else {
            Iterator<AttributeScope> scopes = categories.iterator();
            while(scopes.hasNext()) {
                AttributeScope category = scopes.next();
                this.attributeStore.invalidate(category);
            }
            this.refreshExperimentsFor(STRINGS[41]);
        }
    }
    /**
     * Refreshes only with an active state whose payload is a ResponseParser. The ApplyStateTask
     * then logs the reason and applies the state as a pending step.
     */
    private synchronized void refreshExperimentsFor(String logReason) {
        final ExperimentState activeState = this.enrollmentEngine.getActiveState();
        if(activeState != null) {
            if(activeState.getPayload() instanceof ResponseParser) {
                this.refreshExperimentsWith(Collections.EMPTY_MAP, Collections.EMPTY_MAP, new ApplyStateTask(this, logReason));
            }

        }
    }

    /**
     * Looks up an optional class by name and its two methods taking (String, Map) and (String,
     * String[]); they are invoked later with a null target. If the second method is missing,
     * trackMethod stays set and setTestsMethod stays null, so reportToExternalTool, which needs
     * both, does nothing.
     */
    private synchronized void loadReflectionHooks() {
        try {
            Class hookClass = Class.forName(STRINGS[17]);
            this.trackMethod = hookClass.getDeclaredMethod(STRINGS[22], new Class[]{String.class, Map.class});
            this.setTestsMethod = hookClass.getDeclaredMethod(STRINGS[18], new Class[]{String.class, String[].class});
            ApptimizeLogger.logInfo(logTag, STRINGS[19]);
        } catch (ClassNotFoundException e) {
            ApptimizeLogger.logInfo(logTag, STRINGS[21]);
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.logWarning(logTag, STRINGS[20]);
        }

    }
    /**
     * Sends the new enrollment as an event with the test name, the variant name and their
     * concatenation. It then sends the codes of every test the user has participated in.
     * notifyExperimentRun calls this while holding the lock, and reflection access and invocation
     * errors are only logged.
     */
    public synchronized void reportToExternalTool(Enrollment enrollment) {
        if(this.trackMethod != null && this.setTestsMethod != null && this.reflectionEnabled) {
            try {
                String experimentType = STRINGS[14];
                String experimentName = enrollment.getTestName();
                String experimentVariant = enrollment.getVariantName();
                HashMap eventInfo = new HashMap();
                eventInfo.put(STRINGS[16], enrollment.getTestName());
                eventInfo.put(STRINGS[13], enrollment.getVariantName());
                eventInfo.put(STRINGS[15], experimentName + "" + experimentVariant);
                this.trackMethod.invoke(null, new Object[]{experimentType, eventInfo});
                Map<String, ApptimizeTestInfo> testInfoMap = this.getTestInfoMap();
                ArrayList testCodes = new ArrayList();
                Iterator<String> testNames = testInfoMap.keySet().iterator();

                while(testNames.hasNext()) {
                    String testName = testNames.next();
                    ApptimizeTestInfo testInfo = testInfoMap.get(testName);
                    if(testInfo.userHasParticipated()) {
                        testCodes.add(testInfo.getTestName() + "" + testInfo.getEnrolledVariantName());
                    }
                }

                this.setTestsMethod.invoke(null, new Object[]{experimentType, testCodes.toArray(new String[testCodes.size()])});
            } catch (IllegalAccessException e) {
                ApptimizeLogger.logWarning(logTag, STRINGS[11]);
            } catch (InvocationTargetException e) {
                ApptimizeLogger.logWarning(logTag, STRINGS[12]);
            }

        }
    }
    /**
     * Builds the test info given to listeners. The participation date comes from the enrollment
     * and the activation date from the tracker's participation times. The count is read from
     * TEST_VERSIONS under the same experiment-and-variant key form that
     * persistExperimentAttributes writes, and defaults to 0 when unset.
     */
    private ApptimizeTestInfo toTestInfo(Enrollment enrollment) {
        Long experimentId = enrollment.getExperimentId();
        Date participationDate = null;
        if(enrollment.getParticipationTime() != null) {
            participationDate = new Date(enrollment.getParticipationTime().longValue());
        }
        Map<Long, Long> userParticipationMap = this.enrollmentTracker.getParticipationTimes();
        Date activationDate = null;
        if(userParticipationMap.containsKey(experimentId)) {
            activationDate = new Date(userParticipationMap.get(experimentId).longValue());
        }

        String activationAttributeKey = "" + experimentId + "" + enrollment.getVariantId();
        Integer actualCount = (Integer)this.attributeStore.getValue(AttributeScope.TEST_VERSIONS, activationAttributeKey);
        if(actualCount == null) {
            actualCount = Integer.valueOf(0);
        }
        return new ApptimizeTestInfo(enrollment.getTestName(), enrollment.getTestIdentifier(), enrollment.getVariantIdentifier(), enrollment.getVariantName(), experimentId, participationDate, activationDate, this.enrollmentTracker.getParticipation(experimentId.longValue()), enrollment.getVariantId(), enrollment.getVersion(), actualCount, this.getUserId(), this.getEnvironment());
    }
    /**
     * The map is keyed by test name, so two active experiments with the same name keep only one
     * entry; ids missing from the payload are logged and skipped.
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfoMap() {
        HashMap testInfoMap = new HashMap();
        ExperimentState activeState = this.enrollmentEngine.getActiveState();
        if(activeState == null) {
            return Collections.unmodifiableMap(testInfoMap);
        } else {
            ExperimentPayload payload = activeState.getPayload();
            if(!(payload instanceof ResponseParser)) {
                return Collections.unmodifiableMap(testInfoMap);
            } else {
                ResponseParser serverPayload = (ResponseParser)payload;
                Iterator<Long> ids = this.getExperimentIds().iterator();

                while(ids.hasNext()) {
                    Long experimentId = ids.next();
                    Enrollment enrollment = serverPayload.findEnrollment(experimentId.longValue());
                    if(enrollment == null) {
                        ApptimizeLogger.logWarning(logTag, STRINGS[70] + experimentId + STRINGS[69]);
                    } else {
                        ApptimizeTestInfo testInfo = this.toTestInfo(enrollment);
                        testInfoMap.put(enrollment.getTestName(), testInfo);
                    }
                }
                return Collections.unmodifiableMap(testInfoMap);
            }
        }
    }
    /**
     * Lists every enrollment in the payload, not only the active ids. Each one becomes a read-only
     * map keyed by experiment id.
     */
    public synchronized Map<Long, Map<String, Object>> getExperimentDetails() {
        HashMap experiments = new HashMap();
        ExperimentState activeState = this.enrollmentEngine.getActiveState();
        if(activeState == null) {
            return Collections.unmodifiableMap(experiments);
        } else {
            ExperimentPayload payload = activeState.getPayload();
            if(!(payload instanceof ResponseParser)) {
                return Collections.unmodifiableMap(experiments);
            } else {
                ResponseParser serverPayload = (ResponseParser)payload;
                Iterator<Enrollment> enrollments = serverPayload.getEnrollments().iterator();

                while(enrollments.hasNext()) {
                    Enrollment enrollment = enrollments.next();
                    HashMap experiment = new HashMap();
                    experiment.put(STRINGS[64], enrollment.getExperimentId());
                    experiment.put(STRINGS[63], enrollment.getVariantName());
                    experiment.put(STRINGS[65], enrollment.getTestIdentifier());
                    experiment.put(STRINGS[66], enrollment.getTestName());
                    experiments.put(enrollment.getExperimentId(), Collections.unmodifiableMap(experiment));
                }

                return Collections.unmodifiableMap(experiments);
            }
        }
    }
    /**
     * Nothing happens for an equal id, a null matching a null included, through Objects.equals.
     * Otherwise the old enrollments are reported as unenrolled first, and the new id goes to the
     * tracker and the engine. The user scopes are then invalidated and refreshed, and the new
     * snapshot's enrollments are reported against no previous snapshot.
     */
    public synchronized void setUserId(String newUserId) {
        if(!Objects.equals(this.userId, newUserId)) {
            this.unenrollAllEnrollments(this.enrollmentEngine.getSnapshot());
            this.userId = newUserId;
            this.eventTracker.setUserId(newUserId);
            this.enrollmentEngine.setUserId(newUserId);
            this.markCategoriesDirty(Arrays.asList(AttributeScope.CUSTOM, AttributeScope.USER_PROFILE, AttributeScope.USER_COHORT,
                    AttributeScope.USER_SEGMENT, AttributeScope.USER_TARGETING));
            this.syncUserState(null, this.enrollmentEngine.getSnapshot());
        }
    }
    public  String getUserId() {
        return this.userId;
    }

    public  String getEnvironment() {
        return this.environment;
    }
    public synchronized void setExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        this.experimentRunListener = listener;
    }
    public synchronized void setTestRunListener(Apptimize.OnTestRunListener listener) {
        this.testRunListener = listener;
    }
    public synchronized void setEnrollmentChangedListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        this.enrollmentChangedListener = listener;
    }
    public synchronized void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.processedListeners.add(listener);
    }
    public synchronized void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.processedListeners.remove(listener);
    }
    /**
     * The active ids come from the engine, not from the experimentIds field.
     */
    final synchronized Set<Long> getExperimentIds() {
        return this.enrollmentEngine.getActiveExperimentIds();
    }

    public synchronized ValueLookup getAttributeSupplier() {
        return this.attributeSupplier;
    }

    public synchronized ExperimentSnapshot getSnapshot() {
        return this.enrollmentEngine.getSnapshot();
    }
    public synchronized Map<String, Object> getAttributes() {
        return Collections.unmodifiableMap(this.attributeStore.getAttributes());
    }

    public synchronized Map<String, Object> getAttributeMap() {
        return this.attributeStore.getMergedAttributes();
    }

    public synchronized Map<String, Object> getAttributesFor(AttributeCategory category) {
        return this.attributeStore.getByCategory(category);
    }

    public synchronized Map<String, Object> getAttributesByCategory(AttributeScope category) {
        return this.attributeStore.getByScope(category);
    }

    public synchronized Map<String, Boolean> getFeatureFlags() {
        return Collections.unmodifiableMap(this.featureFlags.getFlags());
    }
    public synchronized Map<String, Set<String>> getExperimentGroups() {
        return Collections.unmodifiableMap(this.experimentGroups.getGroups());
    }
    public synchronized List<Map<String, Object>> getCustomProperties() {
        return Collections.unmodifiableList(this.customProperties.getProperties());
    }

    public static Map<String, Object> getAttributeValues(AttributeStore storage, AttributeScope category) {
        return storage.getByScope(category);
     }


    // Runs after the engine refreshed: follows up the state change, then runs the caller's task.
    static final class ApplyStateCallback extends BaseTask {
        private final ExperimentManager manager;
        private final boolean stateChanged;
        private final ExperimentVariants payload;
        private final BaseTask next;

        ApplyStateCallback(ExperimentManager manager, boolean stateChanged, ExperimentVariants payload, BaseTask next) {
            this.manager = manager;
            this.stateChanged = stateChanged;
            this.payload = payload;
            this.next = next;
        }

        @Override
        public void run() {
            // handleStateUpdate runs before the caller's task, so the task sees the enrollment
            // tracker already updated.
            manager.handleStateUpdate(stateChanged, payload);
            if (next != null) {
                next.run();
            }
        }
    }

    // Re-applies the state after the attributes changed.
    static final class ApplyStateTask extends BaseTask {
        private final ExperimentManager manager;
        private final String reason;

        ApplyStateTask(ExperimentManager manager, String reason) {
            this.manager = manager;
            this.reason = reason;
        }

        @Override
        public void run() {
            ApptimizeLogger.logDebug(logTag, reason);
            manager.applyPendingState();
        }
    }

    // Applies the state after a refresh of the enrolled set (start, forced enrollment ids).
    static final class RefreshCallback extends BaseTask {
        private final ExperimentManager manager;

        RefreshCallback(ExperimentManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            // A refresh before any state is active applies nothing.
            if (manager.getCurrentExperimentState() == null) {
                return;
            }
            manager.applyPendingState();
        }
    }

    // Holds the engine's pending changes until the group store has started.
    static final class StartupCallback extends BaseTask {
        private final ExperimentManager manager;

        StartupCallback(ExperimentManager manager) {
            this.manager = manager;
            // Raising the count in the constructor holds back the engine's commit from
            // construction until run() lowers it.
            manager.adjustPendingCount(Integer.valueOf(1));
        }

        @Override
        public void run() {
            manager.adjustPendingCount(Integer.valueOf(-1));
        }
    }

    // Run by the engine after each enrollment: tells the enrollment listeners what changed, and applies
    // new metadata (a refresh of the same metadata is applied by the refresh's own task).
    static final class ConfigCallback extends BaseTask {
        private final ExperimentManager manager;
        private ExperimentSnapshot last;
        private String lastUserId;
        private boolean started;
        private ExperimentState appliedState;

        /**
         * The callback is built before the first refresh, so the state active at that point counts
         * as already applied.
         */
        ConfigCallback(ExperimentManager manager) {
            this.manager = manager;
            this.appliedState = manager.enrollmentEngine.getActiveState();
        }

        @Override
        public void run() {
            ExperimentSnapshot current = manager.getSnapshot();
            String userId = manager.getUserId();
            ExperimentSnapshot previous;
            boolean userChanged;
            synchronized (this) {
                previous = last;
                // The first run never counts as a user change; later runs compare with the user id
                // seen on the previous run.
                userChanged = started && !Objects.equals(lastUserId, userId);
                last = current;
                lastUserId = userId;
                started = true;
            }
            // setUserId() itself reports the changes that follow a new user id
            if (current != null && !userChanged) {
                manager.syncUserState(previous, current);
            }
            ExperimentState state = manager.getCurrentExperimentState();
            boolean newState;
            synchronized (this) {
                // This is an identity comparison: only a different state object triggers an apply,
                // and a null state never does.
                newState = state != null && state != appliedState;
                appliedState = state;
            }
            if (newState) {
                manager.applyPendingState();
            }
        }
    }

    // Receives the differences ExperimentSnapshot.compare finds.
    static final class SyncCallback {
        private final ExperimentManager manager;

        SyncCallback(ExperimentManager manager) {
            this.manager = manager;
        }

        void onEnrolled(Enrollment enrollment) {
            manager.notifyEnrolled(enrollment);
        }

        void onUnenrolled(Enrollment enrollment, Apptimize.UnenrollmentReason reason) {
            manager.notifyUnenrolled(enrollment, reason);
        }
    }

    static final class RecordEnrollmentTask extends BaseTask {
        private final ExperimentManager manager;
        private final ResponseParser payload;
        private final String userId;
        private final String deviceId;
        private final boolean returningDevice;

        RecordEnrollmentTask(ExperimentManager manager, ResponseParser payload, String userId, String deviceId, boolean returningDevice) {
            this.manager = manager;
            this.payload = payload;
            this.userId = userId;
            this.deviceId = deviceId;
            this.returningDevice = returningDevice;
        }

        @Override
        public void run() {
            // The shutdown check in recordEnrollment applies when the task runs, not when it was
            // queued.
            manager.recordEnrollment(payload, userId, deviceId, returningDevice);
        }
    }

    // Saves the enrolled ids and syncs the metrics store.
    static final class FlushRunnable extends BaseTask {
        private final ExperimentManager manager;

        FlushRunnable(ExperimentManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            // The enrolled ids are saved before the metrics store is flushed.
            manager.saveState();
            manager.metricsStore.flush();
        }
    }

    // Saves the session when one starts; asks for an upload when it ends.
    static final class SessionListenerImpl implements SessionListener {
        private final ExperimentManager manager;

        SessionListenerImpl(ExperimentManager manager) {
            this.manager = manager;
        }

        @Override
        public void onEnter(Session session, BaseTask task) {
            // A session start stores the current session into the saved state through
            // persistSnapshot.
            manager.persistSnapshot();
        }

        @Override
        public void onExit(Session session, BaseTask task) {
            manager.uploader.requestUpload();
        }
    }

    // The SDK parameters are read through getParameters() when a snapshot is built; sessions change nothing here.
    static final class SdkParamsAdapter implements SessionListener {
        SdkParamsAdapter(SdkParametersManager parameters) {
        }

        @Override
        public void onEnter(Session session, BaseTask task) {
        }

        @Override
        public void onExit(Session session, BaseTask task) {
        }
    }

    // Counts the pending startup steps; the engine commits what it held back when none is left.
    static final class PendingCounter {
        private final ExperimentManager manager;

        PendingCounter(ExperimentManager manager) {
            this.manager = manager;
        }

        /**
         * The count change and the zero check both happen under the manager's lock, so
         * commitPending runs once each time the count drops to zero.
         */
        void invoke(String name, Integer delta) {
            synchronized (manager) {
                manager.pendingCount += delta.intValue();
                if (manager.pendingCount == 0) {
                    manager.enrollmentEngine.commitPending();
                }
            }
        }
    }

    static final class NotifyListenersTask extends BaseTask {
        private final List<Apptimize.OnExperimentsProcessedListener> listeners;

        NotifyListenersTask(ExperimentManager manager, List<Apptimize.OnExperimentsProcessedListener> listeners) {
            this.listeners = listeners;
        }

        @Override
        public void run() {
            // Runs on the poster with the copy taken in notifyListeners, in the order the
            // listeners were added.
            for (Apptimize.OnExperimentsProcessedListener listener : listeners) {
                listener.onExperimentsProcessed();
            }
        }
    }

    static final class NotifyUnenrolledTask extends BaseTask {
        private final Apptimize.OnTestEnrollmentChangedListener listener;
        private final ApptimizeTestInfo testInfo;
        private final Apptimize.UnenrollmentReason reason;

        NotifyUnenrolledTask(ExperimentManager manager, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
            this.listener = listener;
            this.testInfo = testInfo;
            this.reason = reason;
        }

        @Override
        public void run() {
            // This runs on the poster with the test info built when the change was found, not when
            // the listener is called.
            listener.onUnenrolledInTest(testInfo, reason);
        }
    }

    static final class NotifyEnrolledTask extends BaseTask {
        private final Apptimize.OnTestEnrollmentChangedListener listener;
        private final ApptimizeTestInfo testInfo;

        NotifyEnrolledTask(ExperimentManager manager, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestInfo testInfo) {
            this.listener = listener;
            this.testInfo = testInfo;
        }

        @Override
        public void run() {
            listener.onEnrolledInTest(testInfo);
        }
    }

    static final class NotifyRunTask extends BaseTask {
        private final Apptimize.OnExperimentRunListener listener;
        private final Enrollment enrollment;
        private final boolean isNewEnrollment;

        NotifyRunTask(ExperimentManager manager, Apptimize.OnExperimentRunListener listener, Enrollment enrollment, boolean isNewEnrollment) {
            this.listener = listener;
            this.enrollment = enrollment;
            this.isNewEnrollment = isNewEnrollment;
        }

        @Override
        public void run() {
            // The enrollment object is passed as found in the payload; isNewEnrollment comes from
            // the participation tracker or is false on repeat activations.
            listener.onExperimentRun(enrollment, isNewEnrollment);
        }
    }

    static final class NotifyTestRunTask extends BaseTask {
        private final Apptimize.OnTestRunListener listener;
        private final ApptimizeTestInfo testInfo;
        private final boolean isNewEnrollment;

        NotifyTestRunTask(ExperimentManager manager, Apptimize.OnTestRunListener listener, ApptimizeTestInfo testInfo, boolean isNewEnrollment) {
            this.listener = listener;
            this.testInfo = testInfo;
            this.isNewEnrollment = isNewEnrollment;
        }

        @Override
        public void run() {
            listener.onTestRun(testInfo, isNewEnrollment);
        }
    }
}
