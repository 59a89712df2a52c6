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
  private static final String b;
  private static final String[] l;
  private final Context i;
  private final File g;
  private final boolean d;
  private final boolean h;
  private String f = "";
  LoadedResource k = null;
  LoadedResource j = null;
  private String e = null;
  private boolean a = false;
  private boolean c = false;

  static {
    // Strings are stored XOR-masked and unmasked once when the class is loaded.
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", ""
    };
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
    b = SessionConfigCache.class.getSimpleName();
  }

  public SessionConfigCache(
      final Context context, final SdkServices config, boolean shouldParseJSON, boolean isForced) {
    this.i = context.getApplicationContext();
    this.h = isForced;
    if (!isForced && !shouldParseJSON) {
      g = null;
      d = false;
      e = null;
      c = false;
      a = true;
      return;
    }
    if (Build.VERSION.SDK_INT < 19) {
      // Requires API 19 or newer
      g = null;
      d = false;
      e = null;
      c = false;
      a = true;
      Apptimize.b(l[14]);
      return;
    }
    if (shouldParseJSON) {
      try {
        int myPid = android.os.Process.myPid();
        ActivityManager manager = context.getSystemService(ActivityManager.class);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
          if (processInfo.pid == myPid) {
            this.f = processInfo.processName;
            break;
          }
        }
      } catch (Exception ignored) {
        // Keep the main-process names when the process list is unavailable
      }
    }
    k = FileHelper.loadResource(context, config, g());
    if (k != null) {
      ApptimizeLogger.logDebugSilent(
          b,
          l[12]
              + (k.b().getTime())
              + " "
              + (k.b())
              + l[11]
              + k.a());
    }
    j = FileHelper.loadOrCreateResource(context, config, i());
    if (j != null) {
      ApptimizeLogger.logDebugSilent(
          b,
          l[5]
              + (j.b().getTime())
              + " "
              + (j.b()));
    }
    StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
    try {
      g = new File(context.getCacheDir(), h());
      e = e();
    } finally {
      StrictMode.setThreadPolicy(threadPolicy);
    }
    if (e != null) {
      a();
      // Delete the file
      g.delete();
    }
    if (k != null
        && k.a() != null
        && k.a().length() > 0) {
      String[] chars = k.a().split("");
      if (chars.length > 0) {
        if (chars[0].equals(l[4])) {
          e = l[6];
          a();
        }
      }
    }
    if (e == null && k != null && j != null) {
      if (k.b().getTime() < j.b().getTime() + 60000) {
        // Cached response is older than one minute after the fetched one
        e = l[9];
        a();
      }
    }
    Set<String> excludeIdSet = a(l[13]);
    d = excludeIdSet.contains(AppEnvironment.getStoredValue(i, null));
    ApptimizeLogger.logDebugSilent(
        b, l[8] + d + l[7] + excludeIdSet);
    Set<String> allowIdSet = a(l[10]);
    c = allowIdSet.contains(AppEnvironment.getStoredValue(i, null));
    a = c;
  }

  public String e() {
    if (!g.exists()) {
      return null;
    }
    Scanner scanner = null;
    String id = null;
    try {
      scanner = l[1].length() > 0 ? new Scanner(g, l[1]) : new Scanner(g, StandardCharsets.UTF_8);
      id = scanner.useDelimiter(l[2]).next();
    } catch (Exception e) {
      ApptimizeLogger.logDebugSilent(b, l[0] + e);
    } finally {
      if (scanner != null) {
        scanner.close();
      }
    }
    return id;
  }

  private void a() {
    String deviceId = AppEnvironment.getStoredValue(i, null);
    ApptimizeLogger.logWarningForced(
        b, l[38] + e);
    Set<String> includeIdSet = a(l[39]);
    includeIdSet.add(deviceId);
    a(l[37], new JSONArray(includeIdSet).toString());
  }

  public void a(JSONObject serverConfig) {
    Set<String> idSet = a(serverConfig, l[18]);
    try {
      Set<String> includeIdSet = a(serverConfig, l[19]);
      JSONArray jsonArray = new JSONArray(includeIdSet);
      a(l[17], jsonArray.toString());
    } finally {
      if (idSet.contains(AppEnvironment.getStoredValue(i, null))) {
        boolean deregister = false;
        synchronized (this) {
          deregister = !a;
          a = true;
          c = true;
        }
        // Only notify when the flag was not set before
        if (deregister) {
          Apptimize.d();
        }
      }
    }
  }

  private String h() {
    if (f.equals("")) {
      return l[33] + AppEnvironment.getStoredValue(i, null);
    } else {
      return l[32] + f + "" + AppEnvironment.getStoredValue(i, null);
    }
  }

  private String g() {
    if (f.equals("")) {
      return l[31];
    } else {
      return l[30] + f;
    }
  }

  private String b() {
    return l[27];
  }

  private String i() {
    if (f.equals("")) {
      return l[16];
    } else {
      return l[15] + f;
    }
  }

  public synchronized boolean isEnabled() {
    return a;
  }

  public String getContextValue(Context context) {
    File file = FileHelper.getFile(context, g());
    return file.getAbsolutePath();
  }

  public String getContextFlag(Context context) {
    File file;

    if (AppConfig.externalStorage) {
      file = new File(AppEnvironment.getExternalStorageFile(), b());
    } else {
      file = FileHelper.getFile(context, b());
    }
    return file.getAbsolutePath();
  }

  public synchronized void a(boolean enable) {
    a = enable;
  }

  public boolean isCallBlocked(
      ApptimizeOptions.LogLevel logLevel,
      final String logTag,
      final String originalMessage) {
    if (isEnabled()) {
      String statePrefix;
      if (c) {
        statePrefix = l[21] + AppEnvironment.getStoredValue(i, null) + l[22];
      } else if (h) {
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

  public synchronized boolean isEnabled(String id) {
    StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
    FileOutputStream outputStream = null;
    boolean success = false;
    try {
      outputStream = new FileOutputStream(g);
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

  public synchronized void onSetupComplete() {
    StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
    try {
      g.delete();
    } finally {
      StrictMode.setThreadPolicy(threadPolicy);
    }
  }

  public synchronized boolean c() {
    // Allowed if not in the exclude list and not enabled
    return !d && !a;
  }

  private synchronized Set<String> a(String storageKey) {
    Set<String> retVal = new HashSet<>();
    String idArrayString = SessionRegistry.getInstance().getString(i, b + storageKey, null);
    if (idArrayString != null) {
      try {
        JSONArray idArray = new JSONArray(idArrayString);
        for (int ii = 0; ii < idArray.length(); ii++) {
          retVal.add(idArray.getString(ii));
        }
      } catch (JSONException exc) {
        ApptimizeLogger.logWarningSilentWithThrowable(
            b, l[29], exc);
      }
    }
    return retVal;
  }

  private synchronized void a(String storageKey, String value) {
    SessionRegistry.getInstance().putString(i, b + storageKey, value);
  }

  private static Set<String> a(JSONObject jsonObject, String key) {
    Set<String> idSet = new HashSet<>();
    JSONArray jsonArray = jsonObject.optJSONArray(key);
    if (jsonArray != null) {
      for (int ii = 0; ii < jsonArray.length(); ii++) {
        try {
          idSet.add(jsonArray.getString(ii));
        } catch (JSONException exc) {
          ApptimizeLogger.logWarningSilentWithThrowable(
              b, l[28], exc);
        }
      }
    }
    return idSet;
  }

  public void attach(SdkServices config) {
    if (k != null) {
      Map<String, Object> params = new HashMap<>();
      if (k.a() != null && k.a().length() > 0) {
        params.put(l[25], k.a());
      }
      config.getErrorReporter().report(ErrorCode.CRASH_DETECTED, params);
      k = null;
    }
    if (e != null && e.length() != 0) {
      Map<String, Object> params = new HashMap<>();
      params.put(l[26], e);
      config.getErrorReporter().report(ErrorCode.SDK_DISABLED, params);
    } else if (d) {
      config.getErrorReporter().report(ErrorCode.SDK_DISABLED);
    }
  }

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
