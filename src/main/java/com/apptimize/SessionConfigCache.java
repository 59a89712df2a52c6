/*
 * Decides at start-up whether the SDK runs on this device, using signals read once in the
 * constructor: a setup marker file in the cache directory, a per-process crash record and
 * last-start record, and include and exclude device-id lists. Those lists are stored as JSON
 * arrays in the SDK preferences, under keys prefixed with the class's simple name. A leftover
 * marker, a crash record starting with a particular value, or a crash within a minute of the last
 * start each add this device's id to a stored list. applyServerConfig later merges server lists,
 * attach reports the findings, and isCallBlocked and isAllowed read the resulting flags.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionConfigCache {
  private static final String TAG;
  private static final String[] l;
  private final Context appContext;
  private final File markerFile;
  private final boolean excluded;
  private final boolean forced;
  private String processName = "";
  LoadedResource crashMarker = null;
  LoadedResource lastStart = null;
  private String disableReason = null;
  private boolean enabled = false;
  private boolean listed = false;

  static {
    // Strings are stored XOR-masked and unmasked once when the class is loaded.
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", ""
    };
    // Each char is XORed with a mask chosen by its position modulo 5, and each result is interned;
    // l and TAG are assigned only after every entry is processed.
    String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      for (int pos = 0; pos < chars.length; pos++) {
        int mask;
        switch (pos % 5) {
          case 0:
            mask = 95;
            break;
          case 1:
            mask = 20;
            break;
          case 2:
            mask = 30;
            break;
          case 3:
            mask = 63;
            break;
          default:
            mask = 37;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ mask);
      }
      decoded[index] = new String(chars).intern();
    }
    l = decoded;
    TAG = SessionConfigCache.class.getSimpleName();
  }

  /**
   * Without forcing or JSON parsing, or below KITKAT, the constructor assigns every final field
   * and returns early with enabled true, touching no files; otherwise it reads the signals in the
   * order below.
   */
  public SessionConfigCache(
      final Context context, final SdkServices config, boolean shouldParseJSON, boolean isForced) {
    this.appContext = context.getApplicationContext();
    this.forced = isForced;
    if (!isForced && !shouldParseJSON) {
      markerFile = null;
      excluded = false;
      disableReason = null;
      listed = false;
      enabled = true;
      return;
    }
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      // Requires API 19 or newer
      markerFile = null;
      excluded = false;
      disableReason = null;
      listed = false;
      enabled = true;
      Apptimize.disableUnsupported(l[14]);
      return;
    }
    // processName stays empty unless JSON parsing is requested, and an empty name selects the
    // unsuffixed file names. Any failure here, such as a null service or process list, is caught
    // and keeps the empty name.
    if (shouldParseJSON) {
      try {
        int myPid = android.os.Process.myPid();
        ActivityManager manager = context.getSystemService(ActivityManager.class);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
          if (processInfo.pid == myPid) {
            this.processName = processInfo.processName;
            break;
          }
        }
      } catch (Exception ignored) {
        // Keep the main-process names when the process list is unavailable
      }
    }
    crashMarker = FileHelper.loadResource(context, config, crashFileName());
    if (crashMarker != null) {
      ApptimizeLogger.logDebugSilent(
          TAG,
          l[12]
              + (crashMarker.getDate().getTime())
              + " "
              + (crashMarker.getDate())
              + l[11]
              + crashMarker.getContent());
    }
    lastStart = FileHelper.loadOrCreateResource(context, config, lastStartFileName());
    if (lastStart != null) {
      ApptimizeLogger.logDebugSilent(
          TAG,
          l[5]
              + (lastStart.getDate().getTime())
              + " "
              + (lastStart.getDate()));
    }
    // Disk reads are allowed temporarily for the marker read, and the previous StrictMode policy
    // is restored in finally even if reading throws.
    StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
    try {
      markerFile = new File(context.getCacheDir(), markerFileName());
      disableReason = readMarker();
    } finally {
      StrictMode.setThreadPolicy(threadPolicy);
    }
    // A marker that onSetupComplete did not delete supplies the disable reason; the file is then
    // removed so the same marker is not read again.
    if (disableReason != null) {
      disableOnThisDevice();
      // Delete the file
      markerFile.delete();
    }
    if (crashMarker != null
        && crashMarker.getContent() != null
        && crashMarker.getContent().length() > 0) {
      String[] chars = crashMarker.getContent().split("");
      if (chars.length > 0) {
        if (chars[0].equals(l[4])) {
          disableReason = l[6];
          disableOnThisDevice();
        }
      }
    }
    // Example: a last start at 1,000,000 ms and a crash at 1,045,000 ms differ by less than 60,000
    // ms, so the device is disabled; a crash at 1,070,000 ms is not. This check is skipped when a
    // reason is already set.
    if (disableReason == null && crashMarker != null && lastStart != null) {
      if (crashMarker.getDate().getTime() < lastStart.getDate().getTime() + 60000) {
        // The crash came less than a minute after the last start
        disableReason = l[9];
        disableOnThisDevice();
      }
    }
    // excluded and listed reflect whether this device's id is in each stored list; a missing or
    // unreadable list counts as empty.
    Set<String> excludeIdSet = readIdSet(l[13]);
    excluded = excludeIdSet.contains(AppEnvironment.getDeviceId(appContext, null));
    ApptimizeLogger.logDebugSilent(
        TAG, l[8] + excluded + l[7] + excludeIdSet);
    Set<String> includeIdSet = readIdSet(l[10]);
    listed = includeIdSet.contains(AppEnvironment.getDeviceId(appContext, null));
    enabled = listed;
  }

  /**
   * Returns the text before the first delimiter match, or null when the file is absent or reading
   * fails. An empty file also yields null, because next() throws and the catch logs the error. The
   * charset name comes from a stored string, with UTF-8 as the fallback.
   */
  public String readMarker() {
    if (!markerFile.exists()) {
      return null;
    }
    Scanner scanner = null;
    String id = null;
    try {
      scanner = l[1].length() > 0 ? new Scanner(markerFile, l[1]) : new Scanner(markerFile, StandardCharsets.UTF_8);
      id = scanner.useDelimiter(l[2]).next();
    } catch (Exception e) {
      ApptimizeLogger.logDebugSilent(TAG, l[0] + e);
    } finally {
      if (scanner != null) {
        scanner.close();
      }
    }
    return id;
  }

  /**
   * Callers must set disableReason before calling, since it is logged here; the device id is added
   * to a set, so a repeat adds no duplicate.
   */
  private void disableOnThisDevice() {
    String deviceId = AppEnvironment.getDeviceId(appContext, null);
    ApptimizeLogger.logWarningForced(
        TAG, l[38] + disableReason);
    Set<String> includeIdSet = readIdSet(l[39]);
    includeIdSet.add(deviceId);
    storeString(l[37], new JSONArray(includeIdSet).toString());
  }

  /**
   * Stores the server's second id list, then checks this device against the first list in finally,
   * so the check runs even if storing throws. On a match, enabled and listed become true under the
   * lock. disableByKillSwitch runs only if enabled was false before, so a repeat does not call it
   * again.
   */
  public void applyServerConfig(JSONObject serverConfig) {
    Set<String> idSet = idSetOf(serverConfig, l[18]);
    try {
      Set<String> includeIdSet = idSetOf(serverConfig, l[19]);
      JSONArray jsonArray = new JSONArray(includeIdSet);
      storeString(l[17], jsonArray.toString());
    } finally {
      if (idSet.contains(AppEnvironment.getDeviceId(appContext, null))) {
        boolean newlyDisabled = false;
        synchronized (this) {
          newlyDisabled = !enabled;
          enabled = true;
          listed = true;
        }
        // Only notify when the flag was not set before
        if (newlyDisabled) {
          Apptimize.disableByKillSwitch();
        }
      }
    }
  }

  /**
   * Example: with process name p and device id d, the name is one stored prefix, then p, then d;
   * without a process name, another prefix precedes d.
   */
  private String markerFileName() {
    if (processName.equals("")) {
      return l[33] + AppEnvironment.getDeviceId(appContext, null);
    } else {
      return l[32] + processName + "" + AppEnvironment.getDeviceId(appContext, null);
    }
  }

  private String crashFileName() {
    if (processName.equals("")) {
      return l[31];
    } else {
      return l[30] + processName;
    }
  }

  private String logFileName() {
    return l[27];
  }

  private String lastStartFileName() {
    if (processName.equals("")) {
      return l[16];
    } else {
      return l[15] + processName;
    }
  }

  public synchronized boolean isEnabled() {
    return enabled;
  }

  public String getCrashFilePath(Context context) {
    File file = FileHelper.getFile(context, crashFileName());
    return file.getAbsolutePath();
  }

  public String getLogFilePath(Context context) {
    File file;

    if (AppConfig.externalStorage) {
      file = new File(AppEnvironment.getExternalStorageFile(), logFileName());
    } else {
      file = FileHelper.getFile(context, logFileName());
    }
    return file.getAbsolutePath();
  }

  public synchronized void setEnabled(boolean enable) {
    enabled = enable;
  }

  /**
   * Whenever enabled is set, logs the message through the forced logger at the given level and
   * returns true, even for a level it does not log. The message is prefixed by the state: listed
   * with the device id, forced, or neither. Otherwise it returns false.
   */
  public boolean isCallBlocked(
      ApptimizeOptions.LogLevel logLevel,
      final String logTag,
      final String originalMessage) {
    if (isEnabled()) {
      String statePrefix;
      if (listed) {
        statePrefix = l[21] + AppEnvironment.getDeviceId(appContext, null) + l[22];
      } else if (forced) {
        statePrefix = l[23];
      } else {
        statePrefix = l[20];
      }
      final String message = statePrefix + originalMessage;

      switch (logLevel) {
        case VERBOSE:
          ApptimizeLogger.logVerboseForced(logTag, message);
          break;
        case DEBUG:
          ApptimizeLogger.logDebugForced(logTag, message);
          break;
        case INFO:
          ApptimizeLogger.logInfoForced(logTag, message);
          break;
        case WARNING:
          ApptimizeLogger.logWarningForced(logTag, message);
          break;
        case ERROR:
          ApptimizeLogger.logErrorForced(logTag, message);
          break;
        default:
          break;
      }
      return true;
    }
    return false;
  }

  /**
   * Replaces the marker content with id and reports success only if both the write and the close
   * succeed. Disk writes are allowed for the call, and the previous StrictMode policy is restored
   * in finally.
   */
  public synchronized boolean writeMarker(String id) {
    StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
    FileOutputStream outputStream = null;
    boolean success = false;
    try {
      outputStream = new FileOutputStream(markerFile);
      byte[] buffer = l[24].length() > 0 ? id.getBytes(l[24]) : id.getBytes(StandardCharsets.UTF_8);
      outputStream.write(buffer, 0, buffer.length);
      outputStream.flush();
      success = true;
    } catch (IOException e) {
      // Write failed; success stays false
    } finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          success = false;
        }
      }
      StrictMode.setThreadPolicy(threadPolicy);
    }
    return success;
  }

  /**
   * With the marker removed, the next constructor run finds no leftover reason.
   */
  public synchronized void onSetupComplete() {
    StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
    try {
      markerFile.delete();
    } finally {
      StrictMode.setThreadPolicy(threadPolicy);
    }
  }

  public synchronized boolean isAllowed() {
    // Allowed if not in the exclude list and not enabled
    return !excluded && !enabled;
  }

  /**
   * Missing data gives an empty set; a parse error is logged and returns the ids read before it.
   * Keys are TAG plus storageKey, matching storeString.
   */
  private synchronized Set<String> readIdSet(String storageKey) {
    Set<String> ids = new HashSet<>();
    String idArrayString = SessionRegistry.getInstance().getString(appContext, TAG + storageKey, null);
    if (idArrayString != null) {
      try {
        JSONArray idArray = new JSONArray(idArrayString);
        for (int index = 0; index < idArray.length(); index++) {
          ids.add(idArray.getString(index));
        }
      } catch (JSONException exc) {
        ApptimizeLogger.logWarningSilentWithThrowable(
            TAG, l[29], exc);
      }
    }
    return ids;
  }

  private synchronized void storeString(String storageKey, String value) {
    SessionRegistry.getInstance().putString(appContext, TAG + storageKey, value);
  }

  /**
   * Entries that getString rejects are logged and skipped one at a time; a missing key gives an
   * empty set.
   */
  private static Set<String> idSetOf(JSONObject jsonObject, String key) {
    Set<String> idSet = new HashSet<>();
    JSONArray jsonArray = jsonObject.optJSONArray(key);
    if (jsonArray != null) {
      for (int index = 0; index < jsonArray.length(); index++) {
        try {
          idSet.add(jsonArray.getString(index));
        } catch (JSONException exc) {
          ApptimizeLogger.logWarningSilentWithThrowable(
              TAG, l[28], exc);
        }
      }
    }
    return idSet;
  }

  /**
   * The crash is reported once, because crashMarker is cleared afterwards, and its content is
   * attached only when non-empty. A non-empty disable reason is reported with its text, otherwise
   * exclusion is reported alone; these reports repeat on every call.
   */
  public void attach(SdkServices config) {
    if (crashMarker != null) {
      Map<String, Object> params = new HashMap<>();
      if (crashMarker.getContent() != null && crashMarker.getContent().length() > 0) {
        params.put(l[25], crashMarker.getContent());
      }
      config.getErrorReporter().report(ErrorCode.CRASH_DETECTED, params);
      crashMarker = null;
    }
    if (disableReason != null && disableReason.length() != 0) {
      Map<String, Object> params = new HashMap<>();
      params.put(l[26], disableReason);
      config.getErrorReporter().report(ErrorCode.SDK_DISABLED, params);
    } else if (excluded) {
      config.getErrorReporter().report(ErrorCode.SDK_DISABLED);
    }
  }

  /**
   * Only files whose names start with one of three stored prefixes go to FileHelper.loadResource;
   * a null listing, as when the directory cannot be read, does nothing.
   */
  public static void cleanupStaleFiles(Context context, SdkServices config) {
    File filesDir = FileHelper.getFilesDirectory(context);
    File[] files = filesDir.listFiles();
    if (files != null && files.length > 0) {
      for (File file : files) {
        // an empty (hidden) prefix matches no file: never clean up all of the app's files
        if ((l[36].length() > 0 && file.getName().startsWith(l[36]))
            || (l[34].length() > 0 && file.getName().startsWith(l[34]))
            || (l[35].length() > 0 && file.getName().startsWith(l[35]))) {
          FileHelper.loadResource(context, config, file.getName());
        }
      }
    }
  }
}
