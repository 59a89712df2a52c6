/*
 * Keeps the current ExperimentVariants snapshot and changes it under the instance lock, raising
 * the snapshot's version as it changes. The metric, amount and participation calls mutate one or
 * every SnapshotData, bump the version once and report the new checksum through eventLogger.
 * applySnapshot merges an externally versioned snapshot, while update replaces the map and list.
 * In the primary process update installs the data locally and dispatches; elsewhere it serializes
 * the data and forwards it through applyRemote to remoteSender. After shutdown sets stopped,
 * applySnapshot, removeEntry, recordMetric and trackAmount return without effect.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class ExperimentStore implements Syncable {
    private static final String[] STRINGS;
    final static String LOG_TAG = ExperimentStore.class.getSimpleName();

    /**
     * Set only by shutdown and checked first in applySnapshot and the three mutators.
     */
    private volatile boolean stopped = false;

    private MethodInvoker eventLogger;
    private MethodInvoker remoteSender;

    private final Dispatcher dispatcher;
    private SdkServices settings;

    /**
     * Replaced by a new ExperimentVariants object on each change, while the SnapshotData objects
     * inside are mutated in place.
     */
    ExperimentVariants snapshot = new ExperimentVariants();
    /**
     * Version of the last snapshot accepted by applySnapshot, kept apart from the stored
     * snapshot's own version; starting at -1 lets any version of 0 or more be accepted first.
     */
    long version = -1;

    public ExperimentStore(Registry registry, final SdkServices settings) {
        this.settings = settings;

        dispatcher = new Dispatcher(this, registry, settings);

        // All handlers are registered before start() runs at the end of the constructor, so the
        // dispatcher starts with them in place.
        dispatcher.register(Dispatcher.SETTINGS_EVENT, new SettingsHandler(this, settings));
        dispatcher.register(Dispatcher.STORE_EVENT, new StoreHandler(this));
        dispatcher.register(Dispatcher.SETTINGS_EVENT, new SettingsUpdateHandler(this, settings));

        try {
            // Binds keys from STRINGS to this store's own methods by reflection; getDeclaredMethod
            // also reaches the protected and private ones.
            eventLogger = new MethodInvoker.Builder(this)
                    .register(STRINGS[7], ExperimentStore.class.getDeclaredMethod("removeEntry", long.class))
                    .register(STRINGS[8], ExperimentStore.class.getDeclaredMethod("recordMetric", String.class, double.class))
                    .register(STRINGS[10], ExperimentStore.class.getDeclaredMethod("trackAmount", String.class, double.class))
                    .build(settings.getState());

            remoteSender = new MethodInvoker.Builder(this)
                    .register(STRINGS[9], ExperimentStore.class.getDeclaredMethod("applyRemote", Map.class))
                    .build(settings.getState());
        } catch (
                NoSuchMethodException e
                ) {
            // A missing method is logged, and construction still goes on to start().
            ApptimizeLogger.logErrorForcedWithThrowable(LOG_TAG, STRINGS[11], e);
        }

        start();
    }

    @Override
    public long getChecksum() {
        try {
            // The checksum is computed from the snapshot's JSON form converted to a map.
            return CryptoUtils.checksumMap(JsonUtils.toMap(snapshot.toJson()));
        } catch (JSONException e) {
            ApptimizeLogger.logErrorWithThrowable(LOG_TAG, STRINGS[6], e);
            settings.getErrorReporter().report(ErrorCode.JSON_ERROR, e);
        }

        // Reached only after a JSON failure, which has already been logged and reported.
        return 0;
    }

    @Override
    public void start() {
        dispatcher.start();
    }

    @Override
    public void stop() {
        settings.getEnvironment().verifyThread();

        dispatcher.dispatch();
    }

    @Override
    public void flush() {
        settings.getEnvironment().verifyThread();

        eventLogger.recordTimestamp(getChecksum());
    }

    public synchronized void shutdown() {
        // Set under the lock, so a mutator already running finishes first, and later ones see
        // stopped and return.
        stopped = true;

        dispatcher.shutdown();
    }

    protected synchronized ExperimentVariants getSnapshot() {
        return snapshot;
    }

    protected synchronized long getVersion() {
        return version;
    }

    protected synchronized void applySnapshot(ExperimentVariants snapshot) {
        // The stopped check comes before verifyThread, so calls after shutdown return on any
        // thread.
        if (stopped) {
            return;
        }

        settings.getEnvironment().verifyThread();

        // A negative version throws; an older version is logged as an error and an equal one as a
        // warning, and both are ignored.
        if (snapshot.getVersion() < 0) {
            throw new IllegalStateException(STRINGS[3]);
        }

        if (snapshot.getVersion() < version) {
            ApptimizeLogger.logErrorForced(LOG_TAG, STRINGS[5]);

            return;
        }

        if (snapshot.getVersion() == version) {
            ApptimizeLogger.logWarning(LOG_TAG, STRINGS[4]);

            return;
        }

        // The accepted version is recorded before merging; this field is compared only with
        // incoming versions, not with the stored snapshot's version.
        version = snapshot.getVersion();

        Set<Object> queriedTestNames = new HashSet<>();
        for (SnapshotData snapshotVariant : snapshot.getVariantList()) {
            queriedTestNames.add(snapshotVariant.variant.getTestName());
        }

        // Stored variants whose test also appears in the incoming snapshot are dropped and the
        // rest are kept. Example: a stored snapshot at version 4 holds tests A and B, and an
        // incoming snapshot at version 5 holds A. The version becomes 5, variants keeps only B and
        // the flag is set. Because 4 differs from 5, the stored snapshot becomes [B] at version 5.
        boolean queriedTestsPreviouslyExecuted = false;
        List<SnapshotData> variants = new ArrayList<>();
        for (SnapshotData snapshotVariant : this.snapshot.getVariantList()) {
            if (queriedTestNames.contains(snapshotVariant.variant.getTestName())) {
                queriedTestsPreviouslyExecuted = true;
            } else {
                variants.add(snapshotVariant);
            }
        }

        if (queriedTestsPreviouslyExecuted) {
            // When the versions match, the snapshot is rebuilt with the kept variants, and its
            // version rises by one unless none are kept.
            if (this.snapshot.getVersion() == snapshot.getVersion()) {
                if (!variants.equals(this.snapshot.getVariantList())) {
                    long version = this.snapshot.getVersion();

                    if (!variants.isEmpty()) {
                        version += 1;
                    }

                    // The id map is passed through unchanged; only the list is filtered.
                    this.snapshot = new ExperimentVariants(this.snapshot.getVariantsById(), variants, version);
                }
            } else {
                this.snapshot = new ExperimentVariants(this.snapshot.getVariantsById(), variants, this.snapshot.getVersion() + 1);
            }
        }

        // Runs whether or not anything changed, flushing with the current checksum.
        eventLogger.flush(getChecksum());
    }

    protected synchronized void removeEntry(long id) {
        // The id is logged before the stopped check, so calls after shutdown are still logged.
        FileLogger.logValue(STRINGS[13], id);

        if (stopped) {
            return;
        }

        SnapshotData data = snapshot.getVariantsById().get(id);
        FileLogger.logField(STRINGS[15], data);

        // An unknown id leaves the snapshot and version untouched and reports nothing.
        if (data == null) {
            return;
        }

        // Mutates the shared SnapshotData in place; bumpVersion then wraps the same map in a new
        // snapshot.
        data.startParticipation();

        bumpVersion();

        eventLogger.trackEvent(STRINGS[14], getChecksum(), id);
    }

    protected synchronized void recordMetric(String name, double value) {
        if (stopped) {
            return;
        }

        // Every variant in the id map gets the metric, but the version rises once per call, so
        // three variants still move version 7 to 8.
        for (SnapshotData data : snapshot.getVariantsById().values()) {
            ApptimizeLogger.logVerboseForced(LOG_TAG, STRINGS[1] + data.variant.getName() + STRINGS[0]);

            data.results.recordMetric(name, value);
        }

        bumpVersion();

        // Reported after the bump, so the checksum is taken from the updated snapshot.
        eventLogger.trackEvent(STRINGS[2], getChecksum(), name, value);
    }

    protected synchronized void trackAmount(String name, double value) {
        if (stopped) {
            return;
        }

        // Same pattern as recordMetric, calling trackAmount on each variant's results.
        for (SnapshotData data : snapshot.getVariantsById().values()) {
            ApptimizeLogger.logVerboseForced(LOG_TAG, STRINGS[19] + data.variant.getName() + STRINGS[18]);

            data.results.trackAmount(name, value);
        }

        bumpVersion();

        eventLogger.trackEvent(STRINGS[20], getChecksum(), name, value);
    }

    private synchronized void bumpVersion() {
        // Passes the current map and list to a new snapshot one version higher; anyone holding the
        // old object from getSnapshot keeps seeing the old version.
        snapshot = new ExperimentVariants(snapshot.getVariantsById(), snapshot.getVariantList(), snapshot.getVersion() + 1);
    }

    protected synchronized void update(Map<Long, SnapshotData> variantsById, List<SnapshotData> variantList) {
        // A null argument keeps the stored map or list, so a caller can replace just one of them.
        if (variantsById == null) {
            variantsById = snapshot.getVariantsById();
        }

        if (variantList == null) {
            variantList = snapshot.getVariantList();
        }

        if (!settings.getEnvironment().isPrimaryProcess()) {
            // Outside the primary process the local snapshot is left as is; the data is serialized
            // with version -1 and handed to applyRemote, which sends it through remoteSender.
            try {
                applyRemote(JsonUtils.toMap(new ExperimentVariants(variantsById, variantList, -1).toJson()));
            } catch (JSONException e) {
                ApptimizeLogger.logWarning(LOG_TAG, STRINGS[12]);

                settings.getErrorReporter().report(ErrorCode.JSON_ERROR, e);
            }

            return;
        }

        // In the primary process the new snapshot sits one version above the stored one, whatever
        // version the data came with, and the dispatcher then runs.
        long version = snapshot.getVersion() + 1;
        snapshot = new ExperimentVariants(variantsById, variantList, version);

        if (settings.getEnvironment().isPrimaryProcess()) {
            dispatcher.dispatch();
        }
    }

    private synchronized void applyRemote(Map<Object, Object> flatMap) {
        // In the primary process the received map is parsed and installed through update, which
        // assigns its own next version; elsewhere the map is sent on unchanged under a STRINGS
        // key.
        if (settings.getEnvironment().isPrimaryProcess()) {
            try {
                ExperimentVariants snapshot = ExperimentVariants.fromJson(JsonUtils.toJson(flatMap), settings);

                update(snapshot.getVariantsById(), snapshot.getVariantList());

                return;
            } catch (JSONException e) {
                // Data that cannot be parsed is logged and reported, and nothing is installed.
                ApptimizeLogger.logWarning(LOG_TAG, STRINGS[16]);

                settings.getErrorReporter().report(ErrorCode.JSON_ERROR, e);

                return;
            }
        }

        remoteSender.send(STRINGS[17], flatMap);
    }

    // Strings are stored XOR-encoded and decoded once when the class is loaded.
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        // The 21 entries are decoded in turn, and STRINGS is assigned only after all of them are
        // done.
        String[] strings = new String[21];
        for (int index = 0; index < strings.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int length = chars.length;
            int position = 0;
            while (position < length) {
                int key;
                // The key cycles through five constants by character position, so position 5
                // reuses the key of position 0.
                switch (position % 5) {
                    case 0:
                        key = 77;
                        break;
                    case 1:
                        key = 67;
                        break;
                    case 2:
                        key = 13;
                        break;
                    case 3:
                        key = 104;
                        break;
                    default:
                        key = 109;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            // Interned so that equal decoded strings share one instance.
            strings[index] = new String(chars).intern();
        }
        STRINGS = strings;
    }
}
