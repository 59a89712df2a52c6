package com.apptimize;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

/**
 * The enrollment engine. It keeps the active ExperimentState, walks its rule tree to choose the user's variants
 * (bucket ranges, audiences, forced ids) and publishes the result as an ExperimentSnapshot.
 *
 * A walk pushes each node on the three state stacks before the visitor sees it: ScopeStack keeps the innermost
 * Enrollment (variant), BucketStateStack tells whether the user's bucket is inside the ranges of the enclosing
 * ExperimentConfigs, IdentityStateStack keeps the innermost EventNode.
 */
public class EnrollmentEngine {

    static String TAG = EnrollmentEngine.class.getSimpleName();

    /**
     * Bucket indexes run from 0 to BUCKET_COUNT - 1; an IntRange [lower, upper) takes lower <= index < upper.
     */
    static final int BUCKET_COUNT = 1000;

    private final StateStore stateStore;
    private final ServerConfig appState;
    private final ServerConfig lastGoodState;
    private final List<SessionListener> adapters;
    private final SdkServices config;
    private String userId;
    private String deviceId;

    private BaseTask configCallback;
    private ExperimentSnapshot snapshot;
    private Session enteredSession;
    private final List<ResponseParser> pendingPayloads = new ArrayList<ResponseParser>();

    // inputs of the last enrollment, used again by flush()
    private ExperimentVariants lastMetrics;
    private Set<Long> lastForcedIds;
    private ConfigSnapshot lastTargeting;

    private final ScopeStack scopeStack = new ScopeStack();
    private final BucketStateStack bucketStack = new BucketStateStack();
    private final IdentityStateStack identityStack = new IdentityStateStack();
    private final BucketInfo bucket = new BucketInfo(0);

    /**
     * The engine buckets with userId (deviceId while there is none); manager, deviceInfo, featureFlags, environment
     * and options reach it through the ConfigSnapshot and the callbacks of each call.
     */
    public EnrollmentEngine(StateStore stateStore, ServerConfig appState, ServerConfig lastGoodState, List<SessionListener> adapters,
                       ExperimentManager manager, SdkParametersManager deviceInfo, FeatureFlagStore featureFlags,
                       String environment, String userId, String deviceId, SdkServices config, Map<String, Object> options) {
        this.stateStore = stateStore;
        this.appState = appState;
        this.lastGoodState = lastGoodState;
        this.adapters = new ArrayList<SessionListener>(adapters);
        this.userId = userId;
        this.deviceId = deviceId;
        this.config = config;
        BucketStateStack.setBucket(bucketStack, bucket);
    }

    public synchronized void setConfigCallback(BaseTask callback) {
        this.configCallback = callback;
    }

    /**
     * Enrolls again from the active state (after an attribute, user id or forced id change), then runs the
     * config callback and the task. Does nothing while there is no state.
     */
    public void refresh(ExperimentVariants metrics, Set<Long> forcedIds, ConfigSnapshot targeting, BaseTask task) {
        ExperimentState state;
        synchronized (this) {
            remember(metrics, forcedIds, targeting);
            state = appState.getState();
            if (state == null) {
                return;
            }
            enrollState(state);
        }
        finish(task);
    }

    /**
     * Makes new metadata the active state, saves it and enrolls from it.
     *
     * @param returning true when the metadata continues the stored state's session
     */
    public void enroll(ResponseParser payload, String user, String device, boolean returning, ExperimentVariants metrics,
                       Set<Long> forcedIds, ConfigSnapshot targeting, BaseTask task) {
        ExperimentState state;
        synchronized (this) {
            this.userId = user;
            this.deviceId = device;
            remember(metrics, forcedIds, targeting);
            ExperimentState previous = appState.getState();
            Session session = returning && previous != null && previous.getSession() != null
                    ? previous.getSession() : config.getStorage().getCurrent();
            state = new ExperimentState(payload, forcedIds, Long.valueOf(payload.getRevision()), session);
            appState.setState(state);
            stateStore.saveState(state);
            enrollState(state);
        }
        finish(task);
    }

    public void enrollWithTask(ResponseParser payload, String user, String device, ExperimentVariants metrics,
                               Set<Long> forcedIds, ConfigSnapshot targeting, BaseTask task) {
        enroll(payload, user, device, false, metrics, forcedIds, targeting, task);
    }

    /**
     * Keeps a payload (an editor preview) until flush().
     */
    public synchronized void addPayload(ResponseParser payload) {
        pendingPayloads.add(payload);
    }

    /**
     * Adds the kept payloads' experiments to the active state (not saved) and enrolls again.
     */
    public void flush() {
        ExperimentState state;
        synchronized (this) {
            if (pendingPayloads.isEmpty()) {
                return;
            }
            ExperimentState active = appState.getState();
            List<Rule> experiments = new ArrayList<Rule>();
            int revision = pendingPayloads.get(0).getRevision();
            if (active != null && active.getPayload() != null) {
                experiments.addAll(active.getPayload().getExperiments());
                revision = active.getPayload().getRevision();
            }
            for (ResponseParser pending : pendingPayloads) {
                experiments.addAll(pending.getExperiments());
            }
            pendingPayloads.clear();
            ResponseParser merged = new ResponseParser(revision, experiments);
            state = active != null
                    ? new ExperimentState(merged, active.getEnrolledIds(), active.getVersion(), active.getSession())
                    : new ExperimentState(merged, lastForcedIds, Long.valueOf(revision), config.getStorage().getCurrent());
            appState.setState(state);
            if (lastTargeting == null) {
                return;
            }
            enrollState(state);
        }
        finish(null);
    }

    /**
     * The active state has been applied everywhere: it becomes the last good one.
     */
    public synchronized void commitPending() {
        lastGoodState.setState(appState.getState());
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized Set<Long> getActiveExperimentIds() {
        if (snapshot == null) {
            return new HashSet<Long>();
        }
        return new HashSet<Long>(snapshot.getEnrolledExperiments());
    }

    public synchronized ExperimentState getActiveState() {
        return appState.getState();
    }

    public synchronized ExperimentSnapshot getSnapshot() {
        return snapshot;
    }

    private void remember(ExperimentVariants metrics, Set<Long> forcedIds, ConfigSnapshot targeting) {
        this.lastMetrics = metrics;
        this.lastForcedIds = forcedIds != null ? new HashSet<Long>(forcedIds) : null;
        this.lastTargeting = targeting;
    }

    /**
     * Enters the current session with the adapters when it is a new one, then runs the config callback and the task.
     */
    private void finish(BaseTask task) {
        Session session = config.getStorage().getCurrent();
        Session exited = null;
        boolean enter = false;
        synchronized (this) {
            if (enteredSession != session) {
                exited = enteredSession;
                enteredSession = session;
                enter = true;
            }
        }
        if (enter) {
            for (SessionListener adapter : adapters) {
                if (adapter == null) {
                    continue;
                }
                if (exited != null) {
                    adapter.onExit(exited, task);
                }
                adapter.onEnter(session, task);
            }
        }
        BaseTask callback;
        synchronized (this) {
            callback = configCallback;
        }
        if (callback != null) {
            callback.run();
        }
        if (task != null) {
            task.run();
        }
    }

    private void enrollState(ExperimentState state) {
        snapshot = evaluate((ResponseParser) state.getPayload(), state);
    }

    /**
     * One variant of one experiment, as seen by the first walk.
     */
    private static final class Candidate {
        final Enrollment enrollment;
        boolean enclosingInRange;
        boolean configSeen;
        boolean configInRange;
        boolean audienceMatched = true;

        Candidate(Enrollment enrollment) {
            this.enrollment = enrollment;
        }

        /**
         * @return true when the bucket is in the variant's ranges (no ExperimentConfig child: the enclosing ones)
         */
        boolean inRange() {
            return configSeen ? configInRange : enclosingInRange;
        }
    }

    /**
     * First walk: bucket ranges and audiences of each variant, and the variables declared outside of variants.
     */
    private final class Evaluator extends DefaultVisitor {
        private final ConfigSnapshot targeting;
        private final Map<String, Boolean> resolved = new HashMap<String, Boolean>();
        final Map<Enrollment, Candidate> candidates = new LinkedHashMap<Enrollment, Candidate>();
        final Map<String, NamedStyle> registered = new HashMap<String, NamedStyle>();

        Evaluator(ConfigSnapshot targeting) {
            this.targeting = targeting;
        }

        @Override
        public boolean visitEnrollment(Enrollment enrollment) {
            Candidate candidate = new Candidate(enrollment);
            candidate.enclosingInRange = bucketStack.peek();
            candidates.put(enrollment, candidate);
            return true;
        }

        @Override
        public boolean visitExperimentConfig(ExperimentConfig experimentConfig) {
            Candidate candidate = candidates.get(scopeStack.peek());
            if (candidate != null) {
                candidate.configSeen = true;
                candidate.configInRange |= bucketStack.peek();
            }
            return true;
        }

        @Override
        public boolean visitAudienceRule(AudienceRule audience) {
            Boolean result;
            try {
                result = audience.evaluate(targeting, resolved);
            } catch (RuntimeException e) {
                // a condition that cannot be evaluated leaves the audience unknown
                ApptimizeLogger.logErrorWithThrowable(TAG, audience.getName(), e);
                result = null;
            }
            resolved.put(audience.getName(), result);
            Candidate candidate = candidates.get(scopeStack.peek());
            if (candidate != null && !audience.resolveFlag(result)) {
                candidate.audienceMatched = false;
            }
            return true;
        }

        @Override
        public boolean visitStyleBlock(VariableLeaf style) {
            if (scopeStack.peek() == null && style instanceof NamedStyle) {
                registered.put(((NamedStyle) style).getName(), (NamedStyle) style);
            }
            return true;
        }
    }

    private ExperimentSnapshot evaluate(ResponseParser payload, ExperimentState state) {
        final Set<Long> forcedIds = lastForcedIds != null ? lastForcedIds : state.getEnrolledIds();

        Evaluator evaluator = new Evaluator(lastTargeting);
        walk(payload, evaluator);
        final Map<Enrollment, Candidate> candidates = evaluator.candidates;

        // a forced variant first, then the first variant whose ranges hold the bucket and whose audiences match
        // (a forced experiment id skips the audiences)
        final Map<Long, Enrollment> chosen = new LinkedHashMap<Long, Enrollment>();
        for (Candidate candidate : candidates.values()) {
            Enrollment enrollment = candidate.enrollment;
            if (forcedIds.contains(enrollment.getVariantId()) && !chosen.containsKey(enrollment.getExperimentId())) {
                chosen.put(enrollment.getExperimentId(), enrollment);
            }
        }
        for (Candidate candidate : candidates.values()) {
            Enrollment enrollment = candidate.enrollment;
            if (candidate.inRange() && (candidate.audienceMatched || forcedIds.contains(enrollment.getExperimentId()))
                    && !chosen.containsKey(enrollment.getExperimentId())) {
                chosen.put(enrollment.getExperimentId(), enrollment);
            }
        }
        payload.select(chosen);

        FlagCheck chosenFlag = new FlagCheck() {
            @Override
            public Boolean getValue() {
                Enrollment current = scopeStack.peek();
                return Boolean.valueOf(current != null && chosen.get(current.getExperimentId()) == current);
            }
        };

        // second walk: what the chosen variants assign
        Map<Long, SnapshotData> previous = lastMetrics != null ? lastMetrics.getVariantsById() : null;
        Map<Long, SnapshotData> updated = new HashMap<Long, SnapshotData>();
        Set<Long> processed = new LinkedHashSet<Long>();
        Map<String, NamedStyle> active = new HashMap<String, NamedStyle>();
        Map<String, Long> experimentIds = new HashMap<String, Long>();
        List<LogEntry> entries = new ArrayList<LogEntry>();
        SnapshotRegistry registry = new SnapshotRegistry(previous != null ? previous : new HashMap<Long, SnapshotData>(),
                updated, processed, active, experimentIds, entries, config);
        SnapshotRegistry.setSource(registry, scopeStack);
        SnapshotRegistry.setEnabledFlag(registry, chosenFlag);
        walk(payload, registry);

        // third walk: the log of the decisions
        LogVisitor logVisitor = new LogVisitor(null);
        LogVisitor.setConfig(logVisitor, new ConfigState() {
            @Override
            public boolean isDisabled() {
                Candidate candidate = candidates.get(scopeStack.peek());
                return candidate != null && !candidate.inRange();
            }

            @Override
            public boolean isSilent() {
                Candidate candidate = candidates.get(scopeStack.peek());
                return candidate == null || !candidate.audienceMatched;
            }
        });
        LogVisitor.setSampler(logVisitor, new SamplingTracker() {
            @Override
            public boolean isActive() {
                Enrollment current = scopeStack.peek();
                return current != null && (forcedIds.contains(current.getVariantId())
                        || forcedIds.contains(current.getExperimentId()));
            }
        });
        LogVisitor.setFlagger(logVisitor, chosenFlag);
        walk(payload, logVisitor);

        return new ExperimentSnapshot(state, chosen, active, evaluator.registered, experimentIds, entries, updated);
    }

    /**
     * Walks the tree under node, keeping the three state stacks; an Enrollment sets the bucket index for its
     * experiment while its subtree is walked.
     */
    private void walk(Rule node, ElementVisitor visitor) {
        Integer outerIndex = bucket.index;
        if (node instanceof Enrollment) {
            bucket.index = bucketFor(((Enrollment) node).getExperimentId());
        } else if (node instanceof ResponseParser) {
            bucket.index = bucketFor(null);
        }
        scopeStack.pushIfMatch(node);
        bucketStack.pushIfMatch(node);
        identityStack.pushIfMatch(node);
        try {
            if (node.accept(visitor)) {
                for (Rule child : node.getChildren()) {
                    walk(child, visitor);
                }
            }
        } finally {
            identityStack.popIfMatch(node);
            bucketStack.popIfMatch(node);
            scopeStack.popIfMatch(node);
            bucket.index = outerIndex;
        }
    }

    /**
     * The user's bucket in an experiment: CRC-32 of the user id (the device id when there is no user id) and the
     * experiment id, modulo BUCKET_COUNT. The same ids always give the same bucket.
     */
    Integer bucketFor(Long experimentId) {
        String id = userId != null ? userId : deviceId;
        CRC32 crc = new CRC32();
        if (id != null) {
            crc.update(id.getBytes(StandardCharsets.UTF_8));
        }
        if (experimentId != null) {
            crc.update(ByteBuffer.allocate(8).putLong(experimentId.longValue()).array());
        }
        return Integer.valueOf((int) (crc.getValue() % BUCKET_COUNT));
    }
}
