/*
 * Gathers device, app and process facts for the SDK: a persistent device ID, first-run and
 * version-change flags, debuggability, CPU ABI checks, the current activity, clipboard text and
 * process names. Most results come from PackageManager, Build, ActivityManager or the
 * SessionRegistry preferences. Several are computed once and kept in static fields, so later calls
 * skip the work. Every message text and preference key comes from lookupStrings, which the static
 * block at the end fills; it runs when the class loads, before any method here can read the array.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Various helpful methods for getting environment and app information.
 */
public class AppEnvironment
{
    /**
     * Holds the result of checkDebuggable after the first isDebuggable call; null means not yet
     * computed.
     */
    private static Boolean debuggableCache = null;

    public static final String TAG = AppEnvironment.class.getSimpleName();

    /**
     * Both flags stay null until checkVersion runs, and that single run sets both of them.
     */
    private static Boolean isFirstRun = null;
    private static Boolean versionChanged = null;

    /**
     * Returns the ID kept in SessionRegistry under the same key StoredValueReader uses. If none is
     * stored, a new random UUID is written and returned through StoredValueReader.
     */
    public static String getDeviceId(Context context, final SdkServices config)
    {
        final Context appContext = context.getApplicationContext();
        // An AtomicReference is used so the edit action passed to execute can hand its value back
        // to this method.
        final AtomicReference<String> storedValue = new AtomicReference<String>(null);

        //get the stored value
        storedValue.set(SessionRegistry.getInstance().getString(appContext, lookupStrings[32], null));

        if(storedValue.get() == null)
        {
            // Nothing stored yet: let the registry fill in the value
            SessionRegistry.getInstance().execute(appContext, new StoredValueReader(storedValue));
        }

        // This is whatever the reference holds once execute returns: either the stored value or
        // the one StoredValueReader just set.
        return storedValue.get();
    }

    /**
     * The first call to either flag getter runs checkVersion, and that fills both cached flags.
     */
    public static boolean isFirstRun(Context context, SdkServices config)
    {
        if (isFirstRun == null)
        {
            checkVersion(context, config);
        }
        return isFirstRun;
    }

	/**
	 * Shares the lazy checkVersion run with isFirstRun, so calling either getter first is fine.
	 */
	public static boolean hasVersionChanged(Context context, SdkServices config)
    {
        if (versionChanged == null)
        {
            checkVersion(context, config);
        }
        return versionChanged;
    }

    /**
     * Compares the app's current version with the one stored in SessionRegistry and sets the two
     * cached flags from that.
     */
    private static void checkVersion(Context context, SdkServices config)
    {
        // Both flags are set to false first, so the early return on a package lookup failure
        // leaves them non-null and no later unboxing hits null.
        isFirstRun = false;
        versionChanged = false;
        PackageInfo pinfo;
		try
		{
			pinfo = context.getPackageManager().
                getPackageInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			ApptimizeLogger.logWarningWithThrowable(TAG, lookupStrings[9], e);
			return;
		}
        // The version name and version code are joined with a space, e.g. "2.1 21". A change to
        // either one counts as a new version.
        String versionString = pinfo.versionName + " " + pinfo.versionCode;
        String oldVersion = SessionRegistry.getInstance().getString(context, lookupStrings[10], null);
        // A null stored value means nothing was ever saved, so this is treated as the first run
        // and also as a version change.
        isFirstRun = oldVersion == null;
        if (oldVersion == null || !versionString.equals(oldVersion))
        {
            versionChanged = true;
            SessionRegistry.getInstance().putString(context, lookupStrings[8], versionString);
        }
    }

    public static String getStoredUserId(Context context)
    {
        return SessionRegistry.getInstance().getString(context, lookupStrings[39], null);
    }

    public static void storeUserId(Context context, final String userId)
    {
        SessionRegistry.getInstance().execute(context, new UserIdPreferenceWriter(userId));
    }

    public static boolean isOnMainThread()
    {
        return (Looper.getMainLooper() == Looper.myLooper());
    }

    public static boolean isActivityFocused(Context context)
    {
        Activity activity = getCurrentActivity(context);
        return activity != null && activity.hasWindowFocus();
    }

    /**
     * Returns the context itself if it is an Activity, or the base of a ContextWrapper if that is
     * one. Otherwise it looks up activity records by reflection and returns null on any failure.
     */
    public static Activity getCurrentActivity(Context context)
    {
        if (context instanceof Activity)
            return (Activity) context;

        if (context instanceof ContextWrapper)
        {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity)
                return (Activity) baseContext;
        }

        // This call is paired with resetBridge in the finally block, so the reset runs on every
        // exit from the try, including the returns inside it.
        SdkBootstrap.isBridgeReady();
        try
        {
            // Look up the first record whose state flag is not set, via reflection
            Class<?> reflectedClass = Class.forName(lookupStrings[25]);
            Object instance = reflectedClass.getMethod(lookupStrings[17]).invoke(null);
            Field recordsField = reflectedClass.getDeclaredField(lookupStrings[22]);
            recordsField.setAccessible(true);

            // A static method is invoked to get an instance, and a private map field is read from
            // it; a null map means there is nothing to search.
            Map<?, ?> records = (Map<?, ?>) recordsField.get(instance);
            if (records == null) return null;

            for (Object record : records.values())
            {
                Class<?> recordClass = record.getClass();
                Field stateField = recordClass.getDeclaredField(lookupStrings[29]);
                stateField.setAccessible(true);
                // The first record whose boolean field reads false wins, and its activity field is
                // returned. The map's iteration order decides which record that is.
                if (!stateField.getBoolean(record))
                {
                    Field activityField = recordClass.getDeclaredField(lookupStrings[24]);
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }
                if (Apptimize.breakLoops)
                    break;
            }
            return null;
        }
        catch (ClassNotFoundException e)
        {
            ApptimizeLogger.logInfoWithThrowable(TAG, lookupStrings[18], e);
        }
        catch (NoSuchFieldException e)
        {
            ApptimizeLogger.logInfoWithThrowable(TAG, lookupStrings[19], e);
        }
        catch (IllegalAccessException e)
        {
            ApptimizeLogger.logInfoWithThrowable(TAG, lookupStrings[28], e);
        }
        catch (NoSuchMethodException e)
        {
            ApptimizeLogger.logInfoWithThrowable(TAG, lookupStrings[23], e);
        }
        catch (InvocationTargetException e)
        {
            ApptimizeLogger.logInfoWithThrowable(TAG, lookupStrings[26], e);
        }
        catch (ClassCastException e)
        {
            ApptimizeLogger.logInfoWithThrowable(TAG, lookupStrings[27], e);
        }
        catch (NullPointerException e)
        {
            ApptimizeLogger.logInfoWithThrowable(TAG, lookupStrings[21], e);
        }
        catch (Exception e)
        {
            ApptimizeLogger.logInfoWithThrowable(TAG, lookupStrings[20], e);
        }
        finally
        {
            SdkBootstrap.resetBridge();
        }
        return null;
    }

    /**
     * Synchronized so concurrent first calls compute and store the cache only once.
     */
    public synchronized static boolean isDebuggable(Context context, SdkServices config)
    {
        if (debuggableCache == null)
        {
            debuggableCache = checkDebuggable(context, config);
        }
        return debuggableCache;
    }

    /**
     * Returns true if the running app's debuggable flag is set, or if any signing certificate's
     * subject contains every token in requiredSubjectTokens. Any lookup failure gives false.
     */
    private static boolean checkDebuggable(Context context, SdkServices config)
    {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        {
            return true;
        }

        PackageInfo pInfo;
        try
        {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            ApptimizeLogger.logErrorWithThrowable(TAG, lookupStrings[14], e);
            return false;
        }

        CertificateFactory cf;
        try
        {
            cf = CertificateFactory.getInstance(lookupStrings[15]);
        }
        catch (CertificateException e)
        {
            ApptimizeLogger.logErrorWithThrowable(TAG, lookupStrings[16], e);
            return false;
        }

        // Each signature is parsed as an X.509 certificate. A parse failure is only logged, and
        // the loop moves on to the next signature.
        for (android.content.pm.Signature signature : pInfo.signatures)
        {
            try
            {
                X509Certificate x509Certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                String subject = x509Certificate.getSubjectX500Principal().getName();
                // The subject is split on commas, and the check needs every required token to
                // appear exactly as a whole piece. For example, "CN=A,O=B,C=C" becomes
                // {"CN=A","O=B","C=C"}; order does not matter, but partial matches do not count.
                if (new HashSet<String>(Arrays.asList(subject.split(","))).containsAll(requiredSubjectTokens))
                {
                    return true;
                }
                // A certificate that does not match is reported only when the package info marks
                // the app as debuggable and a config was passed in.
                if (((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) && (config != null))
                {
                    config.getErrorReporter().report(ErrorCode.DEBUG_CERTIFICATE, new CertificateReport(x509Certificate));
                }
            }
            catch (CertificateException e)
            {
                ApptimizeLogger.logDebugWithThrowable(TAG, lookupStrings[13], e);
            }
            if (Apptimize.breakLoops)
                return false;
        }

        return false;
    }

    /**
     * Assigned in the static block from three lookupStrings entries, after that array is filled.
     */
    private static final Set<String> requiredSubjectTokens;

    /**
     * An explicit name set in the options wins. Otherwise the model name is followed by the first
     * six characters of appKey.
     */
    public static String getDeviceName(ApptimizeOptions apptimizeOptions, String appKey)
    {
        if (apptimizeOptions.getDeviceName() != null)
        {
            return apptimizeOptions.getDeviceName();
        }

        // appKey must have at least six characters, or substring throws
        // StringIndexOutOfBoundsException.
        return android.os.Build.MODEL + " " + appKey.substring(0, 6);
    }

    /**
     * Builds a small JSON object with fixed identifier values, the OS release, the debug flag and
     * the app version name.
     */
    public static JSONObject buildDeviceInfo(Context context, boolean isInDebugMode)
    {
        JSONObject deviceInfo = new JSONObject();
        try
        {
            deviceInfo.put(lookupStrings[46], lookupStrings[43]);
            deviceInfo.put(lookupStrings[45], lookupStrings[47]);
            deviceInfo.put(lookupStrings[44], android.os.Build.VERSION.RELEASE);
            deviceInfo.put(lookupStrings[41], isInDebugMode);
            deviceInfo.put(lookupStrings[42], getAppVersionName(context));
        }
        catch (JSONException e)
        {
            // put only throws for invalid values such as non-finite numbers, so a JSONException
            // here is turned into an unchecked exception and not returned to callers.
            throw new IllegalStateException(e);
        }
        return deviceInfo;
    }

    private static String cpuAbiCache = null;

    /**
     * Computes the ABI once and caches it. Below API 21 it uses the single CPU_ABI value;
     * otherwise it takes the first entry of SUPPORTED_ABIS.
     */
    public static String getCpuAbi()
    {
        if (cpuAbiCache != null)
            return cpuAbiCache;

        // SUPPORTED_ABIS is only available from API 21 on
        if (android.os.Build.VERSION.SDK_INT < 21)
        {
            cpuAbiCache = android.os.Build.CPU_ABI;
            if (!Apptimize.breakLoops)
                return cpuAbiCache;
        }

        // Return the most preferred abi
        cpuAbiCache = android.os.Build.SUPPORTED_ABIS[0];
        return cpuAbiCache;
    }

    /**
     * True only when the ABI starts with one prefix, is not one excluded value and does not pass
     * isPrimaryAbiMatch, so primary and secondary never both hold.
     */
    public static boolean isSecondaryAbiMatch() {
        String cpuAbi = getCpuAbi();
        if (cpuAbi.startsWith(lookupStrings[5]) && !cpuAbi.equals(lookupStrings[4]) && !isPrimaryAbiMatch())
            return true;
        return false;
    }

    /**
     * Matches either one exact ABI string or any ABI beginning with a given prefix.
     */
    public static boolean isPrimaryAbiMatch() {
        String cpuAbi = getCpuAbi();
        if (cpuAbi.equals(lookupStrings[12]) || cpuAbi.startsWith(lookupStrings[11]))
            return true;
        return false;
    }

    public static boolean hasAbiSuffixMatch() {
        return getCpuAbi().endsWith(lookupStrings[40]);
    }

    public static boolean isExactAbiMatch() {
        return getCpuAbi().equals(lookupStrings[7]);
    }

    /**
     * On the main thread the clipboard is read directly. From other threads a ClipDataReaderThread
     * does the read and this thread blocks until it finishes. Failures give null.
     */
    private static ClipData getClipData(final Context context) {
        if (isOnMainThread()) {
            try {
                ClipboardManager clipboardManager =
                        context.getSystemService(ClipboardManager.class);
                if (clipboardManager == null) {
                    ApptimizeLogger.logErrorForced(TAG, lookupStrings[36]);
                    return null;
                }
                return clipboardManager.getPrimaryClip();
            } catch (SecurityException se) {
                ApptimizeLogger.logErrorForced(TAG, lookupStrings[34]);
                return null;
            } catch (NullPointerException npe) {
                // Treat a failing clipboard service as an empty clipboard
                return null;
            }
        } else {
            // The reader thread stores its ClipData here, and this thread picks it up after join.
            final AtomicReference<ClipData> clipDataThreadResult = new AtomicReference<ClipData>(null);
            Thread getClipDataExecThread = new ClipDataReaderThread(context, clipDataThreadResult);
            getClipDataExecThread.start();
            try {
                // join blocks the calling thread until the reader finishes; an interrupt ends the
                // wait and gives null.
                getClipDataExecThread.join();
            } catch (InterruptedException e) {
                ApptimizeLogger.logWarning(TAG, lookupStrings[35]);
                Thread.interrupted();
                return null;
            }
            return clipDataThreadResult.get();
        }
    }

	/**
	 * Get clipboard text, if present
     *
	 * @param context Context to check clipboard
	 * @return Clipboard text, if present
	 */
	public static String getClipboardText(final Context context)
    {
        // Only the first clip item is read, and an empty or missing clip gives null.
        ClipData data = getClipData(context);
        if (data == null || data.getItemCount() == 0) {
            ApptimizeLogger.logVerboseForced(TAG, lookupStrings[30]);
            return null;
        }
        // getText is null for items that hold only a URI or an intent, and that also gives null.
        CharSequence text = data.getItemAt(0).getText();
        if (text == null)
            return null;
        return text.toString();
	}

    /**
     * Gives false if the package lookup fails, or if getCurrentProcessName returns "" or a
     * different name.
     */
    public static boolean isMainProcess(Context context)
    {
        try
        {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // The app's process name is compared with the name of the current process
            return pinfo.applicationInfo.processName.equals(getCurrentProcessName(context));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // shouldn't happen
            ApptimizeLogger.logInfo(TAG, lookupStrings[6]);
        }

        return false;
    }

    /**
     * Returns true if any declared activity runs in a process other than the application's default
     * one. An error also gives true, so callers assume the multi-process case.
     */
    public static boolean hasMultiProcessActivities(Context context)
    {
        try
        {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

            for (ActivityInfo activityInfo : pinfo.activities)
            {
                if (!activityInfo.processName.equals(pinfo.applicationInfo.processName))
                {
                    return true;
                }
                if (Apptimize.breakLoops)
                    break;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // shouldn't happen
            ApptimizeLogger.logInfo(TAG, lookupStrings[0]);

            // consider cross process activities exist if we have any error
            return true;
        }

        return false;
    }

    /**
     * Finds this process by matching its pid against the running-process list. Returns "" when the
     * list is null or has no match.
     */
    public static String getCurrentProcessName(Context context)
    {
        ActivityManager am = context.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null)
        {
            ApptimizeLogger.logErrorForced(TAG, lookupStrings[49]);
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processes)
        {
            if (runningAppProcessInfo.pid == android.os.Process.myPid())
            {
                return runningAppProcessInfo.processName;
            }
            if (Apptimize.breakLoops)
                break;
        }

        // not expected
        ApptimizeLogger.logErrorForced(TAG, lookupStrings[48]);
        return "";
    }

    /**
     * Finds the declared service whose class name equals serviceName and returns its process name.
     * "" means the service was not found or the package lookup failed.
     */
    public static String getServiceProcessName(Context context, String serviceName)
    {
        try
        {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (pinfo != null && pinfo.services != null)
            {
                for (ServiceInfo serviceInfo : pinfo.services)
                {
                    if (serviceInfo.name != null && serviceInfo.name.equals(serviceName))
                    {
                        return serviceInfo.processName;
                    }
                    if (Apptimize.breakLoops)
                        break;
                }
            }

            // not expected
            ApptimizeLogger.logErrorForced(TAG, lookupStrings[3] + serviceName + lookupStrings[1]);
            return "";
        }
        catch (PackageManager.NameNotFoundException e)
        {
            ApptimizeLogger.logInfo(TAG, lookupStrings[2]);
        }

        // not expected
        return "";
    }

    /**
     * Falls back to a fixed lookup string when the package cannot be found, so callers always get
     * a value back.
     */
    public static String getAppVersionName(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            ApptimizeLogger.logWarningWithThrowable(TAG, lookupStrings[38], e);
            return lookupStrings[37];
        }
    }

	/**
	 * Upper-cases only the first letter of the manufacturer; e.g. "google" and "Pixel" give
	 * "Google Pixel". An empty manufacturer would make charAt(0) throw.
	 */
	public static String getDeviceModelName()
	{
		String manufacturer = Build.MANUFACTURER;
		//capitalize the first letter
		if (Character.isLowerCase(manufacturer.charAt(0)))
		{
			manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
		}
		String model = Build.MODEL;
		return manufacturer + " " + model;
	}

	public static String getSdkVersion()
	{
		return Integer.toString(Build.VERSION.SDK_INT);
	}

	public static boolean isExplicitlyEnabled(Activity activity)
	{
		return (activity != null && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class));
	}

    /**
     * Wraps the task and posts it to the main thread when a main-looper Handler exists; otherwise
     * it is submitted to the shared pool.
     */
    public static void runAsync(BaseTask task)
    {
        TaskRunnable r = new TaskRunnable(task);
        if (mainHandler != null)
        {
            mainHandler.post(r);
            if (!Apptimize.breakLoops)
                return;
        }
        ExecutorHolder.pool.submit(r);
    }

    public static File getExternalStorageFile()
    {
        // Disk writes are allowed for this thread only while the File is built. The old policy is
        // restored in finally, even if an exception is thrown.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try
        {
            return new File(Environment.getExternalStorageDirectory(), lookupStrings[31]);
        }
        finally
        {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Tags this thread's network traffic with its thread ID, cut down to an int, so the traffic
     * can be attributed per thread.
     */
    public static void setThreadTrafficTag()
    {
        int tag = (int) Thread.currentThread().getId();
        // Move the tag out of the range -256..-1
        while (tag >= -256 && tag <= -1)
        {
            // Adding 100 repeatedly moves a tag in the range upward. For example, -256 becomes
            // -156, then -56, then 44, which ends the loop.
            tag += 100;
            if (Apptimize.breakLoops)
                break;
        }
        TrafficStats.setThreadStatsTag(tag);
    }

    /**
     * Created during class loading; it is null only when no main looper exists, and runAsync then
     * uses the thread pool instead.
     */
    private static final Handler mainHandler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;
    /**
     * Indexed by fixed positions throughout the class, so entries must keep their order and the
     * array needs at least 54 entries.
     */
    private static final String[] lookupStrings;
    static {
        String[] encodedStrings = {
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", ""
        };

        // Each character is XORed with a key that repeats every five characters
        lookupStrings = new String[encodedStrings.length];
        // Each string is decoded one character at a time, in place in its own char array.
        for (int stringIndex = 0; stringIndex < encodedStrings.length; stringIndex++) {
            char[] decodedChars = encodedStrings[stringIndex].toCharArray();
            for (int offset = 0; offset < decodedChars.length; offset++) {
                int key;
                // The key depends on the character's position mod 5. For example, offset 7 gives 7
                // % 5 = 2 and so key 50, and offset 10 starts the cycle again at 58.
                switch (offset % 5) {
                    case 0:
                        key = 58;
                        break;
                    case 1:
                        key = 122;
                        break;
                    case 2:
                        key = 50;
                        break;
                    case 3:
                        key = 5;
                        break;
                    default:
                        key = 79;
                        break;
                }
                decodedChars[offset] = (char) (decodedChars[offset] ^ key);
            }
            // Interned so equal decoded strings share one instance.
            lookupStrings[stringIndex] = new String(decodedChars).intern();
        }

        // Built here, not where the field is declared, because it depends on lookupStrings, which
        // is filled only in this block.
        requiredSubjectTokens = new HashSet<String>(
            Arrays.asList(lookupStrings[51], lookupStrings[52], lookupStrings[53]));
    }

    /**
     * Reads the stored value inside a preferences edit and, when there is none yet, stores a new
     * random one.
     */
    static final class StoredValueReader implements PreferencesEditAction {
        /**
         * Shared with getDeviceId, which reads the value from it after execute returns.
         */
        private final AtomicReference<String> storedValue;

        StoredValueReader(AtomicReference<String> storedValue) {
            this.storedValue = storedValue;
        }

        /**
         * Reads again inside the edit instead of trusting the caller's earlier null. An existing
         * value is kept unchanged, and only a missing one is replaced by a new UUID, which is also
         * put into the editor.
         */
        @Override
        public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
            String value = preferences.getString(lookupStrings[32], null);
            if (value == null) {
                value = UUID.randomUUID().toString();
                editor.putString(lookupStrings[32], value);
            }
            storedValue.set(value);
        }
    }
}
