package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class or {
  private static final String b;
  private static final String[] l;
  private final Context i;
  private final File g;
  private final boolean d;
  private final boolean h;
  private String f = "";
  ux k = null;
  ux j = null;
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
    b = or.class.getSimpleName();
  }

  public or(
      final Context context, final v2 config, boolean shouldParseJSON, boolean isForced) {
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
        ActivityManager manager = (ActivityManager) context.getSystemService(l[3]);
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
    k = lv.b(context, config, g());
    if (k != null) {
      od.o(
          b,
          l[12]
              + (k.b().getTime())
              + " "
              + (k.b())
              + l[11]
              + k.a());
    }
    j = lv.a(context, config, i());
    if (j != null) {
      od.o(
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
    d = excludeIdSet.contains(lf.a());
    od.o(
        b, l[8] + d + l[7] + excludeIdSet);
    Set<String> allowIdSet = a(l[10]);
    c = allowIdSet.contains(lf.a());
    a = c;
  }

  public String e() {
    if (!g.exists()) {
      return null;
    }
    Scanner scanner = null;
    String id = null;
    try {
      scanner = new Scanner(g, l[1]);
      id = scanner.useDelimiter(l[2]).next();
    } catch (Exception e) {
      od.o(b, l[0] + e);
    } finally {
      if (scanner != null) {
        scanner.close();
      }
    }
    return id;
  }

  private void a() {
    String deviceId = lf.a();
    od.n(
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
      if (idSet.contains(lf.a())) {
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
      return l[33] + lf.a();
    } else {
      return l[32] + f + "" + lf.a();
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

  public synchronized boolean f() {
    return a;
  }

  public String b(Context context) {
    File file = lv.a(context, g());
    return file.getAbsolutePath();
  }

  public String a(Context context) {
    File file;

    if (ko.m) {
      file = new File(c8.e(), b());
    } else {
      file = lv.a(context, b());
    }
    return file.getAbsolutePath();
  }

  public synchronized void a(boolean enable) {
    a = enable;
  }

  public boolean a(
      ApptimizeOptions.LogLevel logLevel,
      final String logTag,
      final String originalMessage) {
    if (f()) {
      String statePrefix;
      if (c) {
        statePrefix = l[21] + lf.a() + l[22];
      } else if (h) {
        statePrefix = l[23];
      } else {
        statePrefix = l[20];
      }
      final String message = statePrefix + originalMessage;

      switch (vh.a[logLevel.ordinal()]) {
        case 1:
          od.j(logTag, message);
          break;
        case 2:
          od.q(logTag, message);
          break;
        case 3:
          od.r(logTag, message);
          break;
        case 4:
          od.i(logTag, message);
          break;
        case 5:
          od.l(logTag, message);
          break;
        default:
          break;
      }
      return true;
    }
    return false;
  }

  public synchronized boolean b(String id) {
    StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
    FileOutputStream outputStream = null;
    boolean success = false;
    try {
      outputStream = new FileOutputStream(g);
      byte[] buffer = id.getBytes(l[24]);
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

  public synchronized void d() {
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
    String idArrayString = kp.a().a(i, storageKey, null);
    if (idArrayString != null) {
      try {
        JSONArray idArray = new JSONArray(idArrayString);
        for (int ii = 0; ii < idArray.length(); ii++) {
          retVal.add(idArray.getString(ii));
        }
      } catch (JSONException exc) {
        od.h(
            b, l[29], exc);
      }
    }
    return retVal;
  }

  private synchronized void a(String storageKey, String value) {
    kp.a().b(i, storageKey, value);
  }

  private static Set<String> a(JSONObject jsonObject, String key) {
    Set<String> idSet = new HashSet<>();
    JSONArray jsonArray = jsonObject.optJSONArray(key);
    if (jsonArray != null) {
      for (int ii = 0; ii < jsonArray.length(); ii++) {
        try {
          idSet.add(jsonArray.getString(ii));
        } catch (JSONException exc) {
          od.h(
              b, l[28], exc);
        }
      }
    }
    return idSet;
  }

  public void a(v2 config) {
    if (k != null) {
      Map<String, Object> params = new HashMap<>();
      if (k.a() != null && k.a().length() > 0) {
        params.put(l[25], k.a());
      }
      config.d().a(bx.B, params);
      k = null;
    }
    if (e != null && e.length() != 0) {
      Map<String, Object> params = new HashMap<>();
      params.put(l[26], e);
      config.d().a(bx.e, params);
    } else if (d) {
      config.d().a(bx.e);
    }
  }

  public static void a(Context context, v2 config) {
    File filesDir = lv.a(context);
    File[] files = filesDir.listFiles();
    if (files != null && files.length > 0) {
      for (File file : files) {
        if (file.getName().startsWith(l[36])
            || file.getName().startsWith(l[34])
            || file.getName().startsWith(l[35])) {
          lv.b(context, config, file.getName());
        }
      }
    }
  }
}
