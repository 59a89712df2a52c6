/*
 * Wraps an experiment manager, a message dispatcher and SDK services into one object that callers
 * use to run tests, read variables, track events and attributes, and manage listeners. Tests run
 * by reflection. runTest looks up an optional override variable for the test key and passes it to
 * invokeTest, which finds a no-argument method, requires that it declare only unchecked
 * exceptions, and invokes it, falling back to baseline when the lookup or the check fails.
 * Attribute changes go to the manager first, then prompt the dispatcher to resend known keys.
 * Static readers check and interpret setup Properties against key sets and maps built once in the
 * static initializer, and initialize starts both workers before touching the context and caches.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ApptimizeRuntime {
    /**
     * Tag passed to every ApptimizeLogger call in this class.
     */
    private static final String logTag = ApptimizeRuntime.class.getSimpleName();

    /**
     * Assigned once in the static initializer; it is public and non-final, so other code can
     * reassign it.
     */
    public static String defaultName;

    /**
     * Backing manager for nearly every facade method below; invokeTest also receives it so it can
     * activate an experiment.
     */
    private final ExperimentManager service;
    /**
     * Returned by getDataStore; after each attribute change the attribute methods call its
     * sendKnownKeys, and they skip that call when it is null.
     */
    private final MessageDispatcher dataStore;
    /**
     * Supplies the engine state and the error reporter used for variable mismatches, and is passed
     * to session-config cleanup during initialization.
     */
    private final SdkServices engine;

    private final Context appContext;
    private final String appKey;
    private final ApptimizeOptions options;
    private final Properties properties;
    /**
     * Both workers are started together by initialize and stopped together by stopWorkers.
     */
    private final Worker primaryWorker;
    private final Worker secondaryWorker;
    /**
     * Returned unchanged by isEnabled.
     */
    private final boolean developerMode;

    /**
     * Only stores the collaborators as given; nothing starts here, so the workers run only after
     * initialize is called.
     */
    public ApptimizeRuntime(ExperimentManager service, MessageDispatcher dataStore, SdkServices engine,
                            Context appContext, String appKey, Worker primaryWorker, Worker secondaryWorker,
                            ApptimizeOptions options, Properties properties, boolean developerMode) {
        this.service = service;
        this.dataStore = dataStore;
        this.engine = engine;
        this.appContext = appContext;
        this.appKey = appKey;
        this.primaryWorker = primaryWorker;
        this.secondaryWorker = secondaryWorker;
        this.options = options;
        this.properties = properties;
        this.developerMode = developerMode;
    }

    /**
     * Runs one test variant by reflection and returns, rather than throws, any RuntimeException
     * the caller should surface; null means the method ran or baseline was used instead. The
     * method name starts from a fixed entry and takes the override's name when an override is
     * given. An unchecked failure inside the test body is returned, and any other cause is logged
     * and dropped.
     */
    public static RuntimeException invokeTest(ApptimizeTest test, OverrideStyle override, String testKey,
                                              ExperimentManager service) {

        // Declared outside the try so the outer catch can put the name in its log message.
        String method = strings[23];
        try {
            if (override != null) {
                method = override.getMethodName();
            }
            Method m;
            try {
                // getMethod finds only public methods, inherited ones included, and here only the
                // overload with no parameters.
                m = test.getClass().getMethod(method);
            } catch (NoSuchMethodException e) {
                // Two rewrite rules are tried in turn; only the second also changes the name shown
                // in the error log.
                String newMethod = null;
                String displayMethod = method;

                if (method.contains(strings[19])) {
                    newMethod = method.replace(strings[7], strings[18]);
                } else if (method.contains(strings[28])) {
                    newMethod = method.replace(strings[16], strings[22]);
                    displayMethod = newMethod;
                }

                // Reset so the null check below shows whether the retry succeeded.
                m = null;
                if (newMethod != null) {
                    //  Retry with the substituted name
                    try {
                        m = test.getClass().getMethod(newMethod);
                        method = newMethod;
                    } catch (NoSuchMethodException inner) {
                        //Intentionally ignored
                    }
                }

                //  Still not found
                if (m == null) {
                    // No usable method: the failure is logged and baseline runs, so the caller
                    // still gets a defined variant and null.
                    ApptimizeLogger.logErrorForced(logTag, strings[14] + displayMethod +
                            strings[36] + testKey + strings[38]);
                    method = strings[26];
                    test.baseline();
                    return null;
                }
            }

            if (override != null) {
                ApptimizeLogger.logInfoForced(logTag, strings[29] + testKey + strings[17] + method + strings[20]);
            }

            // If any declared exception type is not a RuntimeException subclass, the method is
            // never invoked and baseline runs instead; declared unchecked types pass.
            for (Class<?> exceptionType : m.getExceptionTypes()) {
                if (!RuntimeException.class.isAssignableFrom(exceptionType)) {
                    ApptimizeLogger.logErrorForced(logTag, strings[25] +
                            method + strings[21] + testKey + strings[11]);
                    method = strings[8];
                    test.baseline();
                    return null;
                }
            }

            // Only overridden runs activate the experiment here, and a null manager skips
            // activation.
            if (override != null && service != null) {
                service.activateExperiment(VariableLeaf.composeKey(strings[27], null, testKey));
            }

            try {
                // invoke wraps anything the test method throws in InvocationTargetException, which
                // is handled below.
                m.invoke(test);
                return null;
            } catch (IllegalAccessException e) {
                ApptimizeLogger.logErrorForcedWithThrowable(logTag, strings[37]
                        + method + strings[32] + testKey + strings[24], e);
                method = strings[35];
                test.baseline();
                return null;
            } catch (InvocationTargetException e) {
                // An unchecked failure from the test body is unwrapped and handed back, and
                // baseline is not run for it.
                if (e.getCause() instanceof RuntimeException) {
                    ApptimizeLogger.logErrorForcedWithThrowable(logTag, strings[30]
                            + method + strings[33] + testKey + strings[10], e);
                    return (RuntimeException)e.getCause();
                }
                ApptimizeLogger.logErrorForcedWithThrowable(logTag, strings[34]
                        + method + strings[13] + testKey + strings[31], e);
                return null;
            }
        } catch (RuntimeException e) {
            ApptimizeLogger.logErrorForcedWithThrowable(logTag, strings[12]
                    + method + strings[15] + testKey + strings[9], e);
            return e;
        }
    }

    /**
     * Reads the per-test override variable, then delegates to invokeTest. A missing variable, or a
     * value of a style other than OverrideStyle, leaves override null, so the default method name
     * is used.
     */
    public RuntimeException runTest(String testKey, ApptimizeTest test) {
        OverrideStyle override = null;
        try {
            String overrideQuery = VariableLeaf.composeKey(strings[50], null, testKey);
            NamedStyle value = this.service.getVariable(overrideQuery);

            if (value == null) {
                ApptimizeLogger.logDebugForced(logTag, strings[45] + testKey + strings[49]);
            } else if (value instanceof OverrideStyle) {
                override = (OverrideStyle) value;
            } else {
                ApptimizeLogger.logInfoForced(logTag, strings[48] + testKey + strings[47]);
            }
        } catch (Exception e) {
            // If the lookup itself throws, baseline runs directly and invokeTest is skipped; a
            // RuntimeException from baseline is returned rather than thrown.
            ApptimizeLogger.logWarningWithThrowable(logTag, strings[46], e);
            try {
                test.baseline();
            } catch (RuntimeException re) {
                return re;
            }
            return null;
        }

        return ApptimizeRuntime.invokeTest(test, override, testKey, this.service);
    }

    /**
     * Get service object.
     */
    public ExperimentManager getService() {
        return this.service;
    }

    /**
     * Get data store object.
     */
    public MessageDispatcher getDataStore() {
        return this.dataStore;
    }

    /**
     * Get engine state.
     */
    public EventSink getEngineState() {
        // Asks the engine on every call; the state is not cached here.
        return this.engine.getState();
    }

    /* Act as facade only */

    public void logEvent(String event) {
        // This method and the next two forward unchanged to the manager under different names;
        // recordValue and setValue reach different manager calls.
        this.service.trackEvent(event);
    }

    public void recordValue(String event, double value) {
        this.service.trackMetric(event, value);
    }

    public void setValue(String name, double value) {
        this.service.trackNumericEvent(name, value);
    }

    public void trackEvent(String msg, EventSource type, Map<String, Object> data) {
        // The caller's map is copied into a new HashMap before it is handed on, so later changes
        // by the caller don't reach the recorded event; a null map throws NullPointerException
        // here.
        Map<String, Object> copy = new HashMap<>(data);
        this.service.recordEvent(msg, type, copy);
    }

    /**
     * Resolves a declared variable against the manager's current value. It returns the declared
     * default when the value is absent, has a different class, or fails the declared-type string
     * check. Only a value that passes every check activates the experiment. A mismatch is reported
     * as VARIABLE_MISMATCH, while an absent value is only logged at debug level.
     */
    public <T> T getVariable(ApptimizeVar<T> var) {
        final T defValue = VariableFormatter.getDefaultValue(var);
        final String key = VariableFormatter.getKey(var);
        NamedStyle innerVal = service.getVariable(key);

        if (innerVal == null) {
            ApptimizeLogger.logDebugForced(logTag, strings[63] + VariableLeaf.displayName(key) + strings[66]);
            return defValue;
        }

        Class<T> defValueClass = VariableFormatter.getType(var);
        Class<?> incoming = innerVal.getType();

        // Uses exact class equality, so a subclass of the declared type still counts as a
        // mismatch.
        if (!incoming.equals(defValueClass)) {
            ApptimizeLogger.logErrorForced(logTag, strings[65] + VariableLeaf.displayName(key) + strings[71] + incoming + strings[62]);
            this.engine.getErrorReporter().report(ErrorCode.VARIABLE_MISMATCH);
            return defValue;
        }

        // Get value of string variable
        String strExpected = VariableFormatter.getDeclaredType(var);
        // When the declaration carries an expected type string, the stored value must be a
        // StringStyle whose string equals it exactly; otherwise this step is skipped.
        if (strExpected != null) {
            String strReceived = "";
            if (innerVal instanceof StringStyle) {
                StringStyle s = (StringStyle) innerVal;
                strReceived = s.getStringValue();
            } else {
                ApptimizeLogger.logErrorForced(logTag, strings[69] + VariableLeaf.displayName(key) + strings[67]);
                this.engine.getErrorReporter().report(ErrorCode.VARIABLE_MISMATCH);
                return defValue;
            }

            if (!strExpected.equals(strReceived)) {
                ApptimizeLogger.logErrorForced(logTag, strings[72] + VariableLeaf.displayName(key) + strings[61] + strReceived + strings[70]);
                this.engine.getErrorReporter().report(ErrorCode.VARIABLE_MISMATCH);
                return defValue;
            }
        }

        // Activation comes before the usesDefault branch, so a value that defers to the default
        // still activates the experiment.
        this.service.activateExperiment(key);

        T result;
        if (innerVal.usesDefault()) {
            result = defValue;
        } else {
            // Unchecked cast; the class equality check above is what ties it to T.
            result = (T) innerVal.getValue();
        }

        ApptimizeLogger.logInfoForced(logTag, strings[68] + VariableLeaf.displayName(key) + strings[64] + result + "");
        return result;
    }

    /**
     * This and the next three methods share one order: update the manager first, then, when a
     * dispatcher exists, call its sendKnownKeys.
     */
    public void applyUpdate(Map<String, Object> updates) {
        service.updateAttributes(updates);
        MessageDispatcher m = this.getDataStore();
        if (m != null) {
            m.sendKnownKeys();
        }
    }

    public void setAttribute(AttributeScope type, String key, Object value) {
        this.service.updateAttribute(type, key, value);
        MessageDispatcher m = this.getDataStore();
        if (m != null) {
            m.sendKnownKeys();
        }
    }

    public void setAttributes(AttributeScope type, Map<String, Object> attrs) {
        service.updateAttributeMap(type, attrs);
        MessageDispatcher m = this.getDataStore();
        if (m != null) {
            m.sendKnownKeys();
        }
    }

    public void clearAttribute(AttributeScope scope) {
        // Clearing a scope only marks it dirty in the manager; no entries are removed here.
        service.markCategoryDirty(scope);

        MessageDispatcher m = this.getDataStore();
        if (m != null) {
            m.sendKnownKeys();
        }
    }

    public Map<String, Object> getAttributes(AttributeScope type) {
        return service.getAttributesByCategory(type);
    }

    public Map<String, ApptimizeTestInfo> getTestInfos() { return service.getTestInfoMap(); }

    public Map<Long, Map<String, Object>> getHistory() {
        return service.getExperimentDetails();
    }

    public void setUserId(String userId) {
        // Prints a fixed placeholder instead of a null id. The id is stored through AppEnvironment
        // before the manager is told.
        DebugLog.print(strings[6] + ((userId == null) ? strings[5] : userId));
        AppEnvironment.storeUserId(this.appContext, userId);
        service.setUserId(userId);
    }

    public String getSessionId() {
        return service.getUserId();
    }

    public String getDeviceId() {
        return service.getEnvironment();
    }

    /***** Set Event Listeners *****/

    public void addExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        service.setExperimentRunListener(listener);
    }

    public void addTestRunListener(Apptimize.OnTestRunListener listener) {
        service.setTestRunListener(listener);
    }

    public void addEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        service.setEnrollmentChangedListener(listener);
    }

    public void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        // Removes the listener both from the manager and from the static list in Apptimize, while
        // addExperimentsProcessedListener registers it only with the manager.
        service.removeExperimentsProcessedListener(listener);
        Apptimize.experimentsProcessedListeners.remove(listener);
    }

    public void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        service.addExperimentsProcessedListener(listener);
    }

    /**
     * Fails setup on the first key that is not in allowedKeys or whose value reads as null,
     * throwing SetupException unchecked; otherwise it trims every value in place. propertyNames
     * includes default keys, and setProperty writes the trimmed copy into the top level, so it
     * then shadows the default. A non-String value stored with put reads as null through
     * getProperty and is rejected.
     */
    public static void validateProperties(Properties p) {
        Enumeration<?> names = p.propertyNames();
        while (names.hasMoreElements()) {
            String key = (String) names.nextElement();
            String val = p.getProperty(key);
            if(val == null || !allowedKeys.contains(key)) {
                throw sneakyThrow(new SetupException(strings[41] + key));
            }
            p.setProperty(key, val.trim());  // Leading and trailing spaces are trimmed
        }
    }

    /**
     * Accepted property names, made unmodifiable once in the static initializer.
     */
    static final Set<String> allowedKeys;

    /**
     * sourceMap, targetMap and aliasMap translate a property's value into the string that readVal
     * returns; each is filled once and made unmodifiable.
     */
    static final Map<String, String> sourceMap;

    static final Map<String, String> targetMap;

    static final Map<String, String> aliasMap;

    /**
     * Returns null when the property is absent and the mapped string when its value is a key of
     * map; a present value that is not in map throws SetupException instead of being ignored.
     */
    private static String readVal(Properties p, String name, Map<String, String> map) {
        if (p.containsKey(name)) {
            String k = p.getProperty(name);
            if (!map.containsKey(k)) {
                throw sneakyThrow(new SetupException(strings[40] + name + strings[39] + k));
            }

            return map.get(k);
        }

        return null;
    }

    /**
     * If the first checked property is present, a raw property value is returned as is, with no
     * mapping; otherwise the value goes through readVal and sourceMap, so an unset property yields
     * null.
     */
    public static String readMetadataUrl(Properties p) {
        if (p.containsKey(strings[3]))
            return p.getProperty(strings[1]);

        return readVal(p, strings[2], sourceMap);
    }

    /**
     * Same pattern as readMetadataUrl, using targetMap.
     */
    public static String readResultsUrl(Properties p) {
        if (p.containsKey(strings[52]))
            return p.getProperty(strings[51]);

        return readVal(p, strings[53], targetMap);
    }

    /**
     * Same pattern as readMetadataUrl, using aliasMap.
     */
    public static String readAliasKey(Properties p) {
        if (p.containsKey(strings[58]))
            return p.getProperty(strings[59]);

        return readVal(p, strings[60], aliasMap);
    }

    /**
     * Returns null whenever no results URL resolves, even if an interval is set; readResultsUrl
     * may itself throw for an unmapped value. A non-numeric value fails setup.
     */
    public static Long readPollInterval(Properties p) {
        if (readResultsUrl(p) == null) {
            return null;
        }

        String val = p.getProperty(strings[55]);
        if (val != null) {
            try {
                Long n = Long.parseLong(val);
                if (n == null) {
                    return null;
                }
                // Clamps to a floor with a warning: 500 becomes 3000, while 5000 stays 5000; a
                // negative value is raised the same way.
                if (n < 3000) {
                    n = 3000L;
                    ApptimizeLogger.logWarningForced(logTag, strings[56]);
                }
                return n;
            } catch (NumberFormatException exc) {
                throw sneakyThrow(new SetupException(strings[54]));
            }
        }
        return null;
    }

    /**
     * Follows the same rules as readPollInterval, including the 3000 floor, but under its own
     * property and messages.
     */
    public static Long readFlushInterval(Properties p) {
        if (readResultsUrl(p) == null) {
            return null;
        }

        String val = p.getProperty(strings[42]);
        if (val != null) {
            try {
                Long n = Long.parseLong(val);
                if (n == null) {
                    return null;
                }
                if (n < 3000) {
                    n = 3000L;
                    ApptimizeLogger.logWarningForced(logTag, strings[44]);
                }
                return n;
            } catch (NumberFormatException exc) {
                throw sneakyThrow(new SetupException(strings[43]));
            }
        }
        return null;
    }

    public static Boolean readEnabledFlag(Properties p) {
        // Three states: null when unset; otherwise Boolean.valueOf, which gives true only for a
        // case-insensitive "true", so "yes" reads as false.
        String val = p.getProperty(strings[0]);
        if (val != null) {
            return Boolean.valueOf(val);
        }

        return null;
    }

    public static String readEngageUri(Properties p) {
        // Returned raw, with no validation or mapping.
        return p.getProperty(strings[57]);
    }

    public static boolean readDebugFlag(Properties p) {
        // Unlike readEnabledFlag, an unset property reads as false here; readTrackingFlag follows
        // the same rule.
        String val = p.getProperty(strings[73]);
        if (val != null) {
            return Boolean.valueOf(val);
        }

        return false;
    }

    public static boolean readTrackingFlag(Properties p) {
        String val = p.getProperty(strings[4]);
        if (val != null) {
            return Boolean.valueOf(val);
        }

        return false;
    }

    public void initialize() {
        // Runs the static setup with this instance's workers, context and engine.
        initializeComponents(primaryWorker, secondaryWorker, appContext, engine);
    }

    /**
     * Workers start before the context is registered, stale session config files are cleaned, and
     * the disk cache directory is deleted. Any earlier disk-cache content is therefore discarded
     * on every initialization.
     */
    public static void initializeComponents(Worker primaryWorker, Worker secondaryWorker, Context appContext, SdkServices engine) {
        startWorkers(primaryWorker, secondaryWorker);

        SessionRegistry.getInstance().register(appContext);

        SessionConfigCache.cleanupStaleFiles(appContext, engine);
        FileUtils.deleteRecursively(DiskCache.getDirectory(appContext));
    }

    /**
     * Relaxes StrictMode to allow disk writes on the calling thread while the runners start, and
     * restores the previous policy in finally even if a start throws. If the first start throws,
     * the second worker is not started.
     */
    public static void startWorkers(Worker worker, Worker extraWorker) {
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            worker.getRunner().start();
            extraWorker.getRunner().start();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public void stopWorkers() {
        // Stops in the order the workers were started; if the first stop throws, the second runner
        // is never asked to stop.
        primaryWorker.getRunner().stop();
        secondaryWorker.getRunner().stop();
    }

    public Context getContext() {
        return appContext;
    }

    public String getAppKey() {
        return appKey;
    }

    public ApptimizeOptions getOptions() {
        return options;
    }

    public Properties getProperties() {
        return properties;
    }

    public boolean isEnabled() {
        return developerMode;
    }

    /**
     * Wraps testName and method in a new OverrideStyle and runs it through invokeTest, bypassing
     * the variable lookup in runTest. Because an override is present, invokeTest logs it and,
     * given a non-null manager, activates the experiment before invoking.
     */
    public RuntimeException invokeOverride(ApptimizeTest test, String testName, String method) {
        OverrideStyle testOverride = new OverrideStyle(testName, method, false, null, null);
        return invokeTest(test, testOverride, testName, service);
    }

    /**
     * Messages and property names indexed by the methods above; filled once by the static
     * initializer and not written anywhere else in this class.
     */
    private static final String[] strings;

    /**
     * Converts the string to a char array. Only a one-character input is altered, by XOR with 34;
     * empty and longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] toRet = s.toCharArray();
        if (toRet.length < 2) {
            if (toRet.length == 0) {
                return toRet;
            }
            toRet[0] = (char) ((int) toRet[0] ^ 34);
            return toRet;
        }
        return toRet;
    }

    /**
     * XORs each char in place with a five-value cycle chosen by index mod 5, then interns the
     * result; index 7, for example, uses the value for case 2. A one-character input is therefore
     * XORed twice, first with 34 in toXorChars and then with 76 here. The array is modified, so
     * every call needs a fresh one, which toXorChars provides.
     */
    private static String xorDecode(char[] key) {
        int i = 0;
        // An empty array returns early, because the do-while would otherwise read index 0.
        if (key.length == 0) {
            return new String(key).intern();
        }
        do {
            int n;
            switch (i % 5) {
                case 0:
                    n = 76;
                    break;
                case 1:
                    n = 5;
                    break;
                case 2:
                    n = 90;
                    break;
                case 3:
                    n = 100;
                    break;
                default:
                    n = 34;
                    break;
            }
            key[i] = (char) (key[i] ^ n);
            ++i;
        } while (i < key.length);
        return new String(key).intern();
    }

    // Throws the given exception without requiring it to be declared
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no check happens and the original exception
        // object is thrown. The RuntimeException return type only lets callers write throw
        // sneakyThrow(...) so the compiler treats that branch as ending.
        throw (T) thrown;
    }

    static {
        // Runs once at class load and fills every table through xorDecode before any method can
        // index strings.
        String[] decodedStrings = new String[74];
        decodedStrings[0] = xorDecode(toXorChars(""));
        decodedStrings[1] = xorDecode(toXorChars(""));
        decodedStrings[2] = xorDecode(toXorChars(""));
        decodedStrings[3] = xorDecode(toXorChars(""));
        decodedStrings[4] = xorDecode(toXorChars(""));
        decodedStrings[5] = xorDecode(toXorChars(""));
        decodedStrings[6] = xorDecode(toXorChars(""));
        decodedStrings[7] = xorDecode(toXorChars(""));
        decodedStrings[8] = xorDecode(toXorChars(""));
        decodedStrings[9] = xorDecode(toXorChars(""));
        decodedStrings[10] = xorDecode(toXorChars(""));
        decodedStrings[11] = xorDecode(toXorChars(""));
        decodedStrings[12] = xorDecode(toXorChars(""));
        decodedStrings[13] = xorDecode(toXorChars(""));
        decodedStrings[14] = xorDecode(toXorChars(""));
        decodedStrings[15] = xorDecode(toXorChars(""));
        decodedStrings[16] = xorDecode(toXorChars(""));
        decodedStrings[17] = xorDecode(toXorChars(""));
        decodedStrings[18] = xorDecode(toXorChars(""));
        decodedStrings[19] = xorDecode(toXorChars(""));
        decodedStrings[20] = xorDecode(toXorChars(""));
        decodedStrings[21] = xorDecode(toXorChars(""));
        decodedStrings[22] = xorDecode(toXorChars(""));
        decodedStrings[23] = xorDecode(toXorChars(""));
        decodedStrings[24] = xorDecode(toXorChars(""));
        decodedStrings[25] = xorDecode(toXorChars(""));
        decodedStrings[26] = xorDecode(toXorChars(""));
        decodedStrings[27] = xorDecode(toXorChars(""));
        decodedStrings[28] = xorDecode(toXorChars(""));
        decodedStrings[29] = xorDecode(toXorChars(""));
        decodedStrings[30] = xorDecode(toXorChars(""));
        decodedStrings[31] = xorDecode(toXorChars(""));
        decodedStrings[32] = xorDecode(toXorChars(""));
        decodedStrings[33] = xorDecode(toXorChars(""));
        decodedStrings[34] = xorDecode(toXorChars(""));
        decodedStrings[35] = xorDecode(toXorChars(""));
        decodedStrings[36] = xorDecode(toXorChars(""));
        decodedStrings[37] = xorDecode(toXorChars(""));
        decodedStrings[38] = xorDecode(toXorChars(""));
        decodedStrings[39] = xorDecode(toXorChars(""));
        decodedStrings[40] = xorDecode(toXorChars(""));
        decodedStrings[41] = xorDecode(toXorChars(""));
        decodedStrings[42] = xorDecode(toXorChars(""));
        decodedStrings[43] = xorDecode(toXorChars(""));
        decodedStrings[44] = xorDecode(toXorChars(""));
        decodedStrings[45] = xorDecode(toXorChars(""));
        decodedStrings[46] = xorDecode(toXorChars(""));
        decodedStrings[47] = xorDecode(toXorChars(""));
        decodedStrings[48] = xorDecode(toXorChars(""));
        decodedStrings[49] = xorDecode(toXorChars(""));
        decodedStrings[50] = xorDecode(toXorChars(""));
        decodedStrings[51] = xorDecode(toXorChars(""));
        decodedStrings[52] = xorDecode(toXorChars(""));
        decodedStrings[53] = xorDecode(toXorChars(""));
        decodedStrings[54] = xorDecode(toXorChars(""));
        decodedStrings[55] = xorDecode(toXorChars(""));
        decodedStrings[56] = xorDecode(toXorChars(""));
        decodedStrings[57] = xorDecode(toXorChars(""));
        decodedStrings[58] = xorDecode(toXorChars(""));
        decodedStrings[59] = xorDecode(toXorChars(""));
        decodedStrings[60] = xorDecode(toXorChars(""));
        decodedStrings[61] = xorDecode(toXorChars(""));
        decodedStrings[62] = xorDecode(toXorChars(""));
        decodedStrings[63] = xorDecode(toXorChars(""));
        decodedStrings[64] = xorDecode(toXorChars(""));
        decodedStrings[65] = xorDecode(toXorChars(""));
        decodedStrings[66] = xorDecode(toXorChars(""));
        decodedStrings[67] = xorDecode(toXorChars(""));
        decodedStrings[68] = xorDecode(toXorChars(""));
        decodedStrings[69] = xorDecode(toXorChars(""));
        decodedStrings[70] = xorDecode(toXorChars(""));
        decodedStrings[71] = xorDecode(toXorChars(""));
        decodedStrings[72] = xorDecode(toXorChars(""));
        decodedStrings[73] = xorDecode(toXorChars(""));
        // Assigned only after all 74 entries are set, so the field never holds a partly filled
        // array.
        strings = decodedStrings;
        defaultName = xorDecode(toXorChars(""));

        Set<String> stringSet = new HashSet<String>();
        stringSet.add(xorDecode(toXorChars("")));
        stringSet.add(xorDecode(toXorChars("")));
        stringSet.add(xorDecode(toXorChars("")));
        stringSet.add(xorDecode(toXorChars("")));
        stringSet.add(xorDecode(toXorChars("")));
        stringSet.add(xorDecode(toXorChars("")));
        stringSet.add(xorDecode(toXorChars("")));
        stringSet.add(xorDecode(toXorChars("")));
        stringSet.add(xorDecode(toXorChars("")));
        stringSet.add(xorDecode(toXorChars("")));
        // Made unmodifiable, so no code can add accepted keys after class load.
        allowedKeys = Collections.unmodifiableSet(stringSet);

        Map<String, String> sourceMap0 = new HashMap<String, String>();
        sourceMap0.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        sourceMap0.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        // Each map is filled in a local and then published unmodifiable; targetMap and aliasMap
        // below follow the same pattern.
        sourceMap = Collections.unmodifiableMap(sourceMap0);

        Map<String, String> targetMap0 = new HashMap<String, String>();
        targetMap0.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        targetMap0.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        targetMap = Collections.unmodifiableMap(targetMap0);

        Map<String, String> aliasMap0 = new HashMap<String, String>();
        aliasMap0.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        aliasMap0.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        aliasMap = Collections.unmodifiableMap(aliasMap0);
    }
}
