/*
 * Appends diagnostic records as indented JSON to a file in the app's private files directory, but
 * only while both LogCapturer.enabled and this class's own enabled flag are set. init supplies the
 * Context and the session used to open the file and read a session id; enable and disable switch
 * logging, and disable also closes the file. The log methods build a JSONObject, most with the
 * current thread's stack trace, and pass it to writeRecord. writeRecord opens the writer lazily on
 * first use and writes each line tagged with the session id and a running line counter. All of
 * this state is static and shared by every caller.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileLogger {
    private static final String[] strings;

    static {
        String[] s = new String[23];
        s[0] = decode("");
        s[1] = decode("");
        s[2] = decode("");
        s[3] = decode("");
        s[4] = decode("");
        s[5] = decode("");
        s[6] = decode("");
        s[7] = decode("");
        s[8] = decode("");
        s[9] = decode("");
        s[10] = decode("");
        s[11] = decode("");
        s[12] = decode("");
        s[13] = decode("");
        s[14] = decode("");
        s[15] = decode("");
        s[16] = decode("");
        s[17] = decode("");
        s[18] = decode("");
        s[19] = decode("");
        s[20] = decode("");
        s[21] = decode("");
        s[22] = decode("");
        strings = s;
    }

    private static final String tag = FileLogger.class.getSimpleName();

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static Context context;

    /**
     * Source of the session id read when the file is opened; it is set only by init.
     */
    private static SdkServices session;

    /**
     * Open append writer; null until writeRecord first opens it successfully, and null again after
     * disable.
     */
    private static OutputStreamWriter writer;

    private static boolean enabled;
    private static int sessionId;
    /**
     * Counts written lines, not records, and this class never resets it, so it keeps rising across
     * disable and re-enable.
     */
    private static int messageCount;

    /**
     * Stores nothing when LogCapturer is off, so writeRecord later finds context null and writes
     * nothing.
     */
    public static void init(SdkServices session, Context context) {
        if (LogCapturer.enabled) {
            FileLogger.session = session;
            FileLogger.context = context;
        }
    }

    public static void enable() {
        enabled = true;
    }

    /**
     * The closing event is logged before enabled is cleared, because logEvent writes only while
     * enabled. writer is nulled even if close fails, so the next write reopens the file.
     */
    public static synchronized void disable() {
        logEvent(strings[8]);
        enabled = false;
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
            } finally {
                writer = null;
            }
        }
    }

    public static void logField(String key, Object value) {
        if (LogCapturer.enabled && enabled) {
            // A null value is replaced by fixed text from the table before the marker check.
            String text = value == null ? strings[6] : value.toString();
            // A value containing either marker is dropped, and no record is written.
            if (text.contains(strings[7]) || text.contains(strings[5])) {
                // skip values containing filtered markers
                return;
            }
            try {
                writeRecord("", new JSONObject().put(key, text));
            } catch (JSONException e) {
                // If building the object fails, an empty object is still written so the call
                // leaves a record.
                writeRecord("", new JSONObject());
            }
        }
    }

    public static void logValue(String valueName, Object value) {
        if (LogCapturer.enabled && enabled) {
            String text = value == null ? strings[21] : value.toString();
            if (!text.contains(strings[20])) {
                try {
                    writeRecord("", new JSONObject().put(valueName, text).put(strings[22], Arrays.toString(Thread.currentThread().getStackTrace())));
                } catch (JSONException e) {
                    writeRecord("", new JSONObject());
                }
            }
        }
    }

    public static void logEvent(String message) {
        if (LogCapturer.enabled && enabled) {
            try {
                writeRecord("", new JSONObject().put(strings[1], message).put(strings[0], Arrays.toString(Thread.currentThread().getStackTrace())));
            } catch (JSONException e) {
                writeRecord("", new JSONObject());
            }
        }
    }

    public static void logItems(String description, List<LogEntry> objects) {
        // When ApptimizeLogger.checkLevel is nonzero, only the first entry is serialized; an empty
        // list yields an empty array.
        int level = ApptimizeLogger.checkLevel;
        if (LogCapturer.enabled && enabled) {
            try {
                JSONArray payload = new JSONArray();
                for (LogEntry entry : objects) {
                    payload.put(entry.toJson());
                    if (level != 0) {
                        break;
                    }
                }
                writeRecord("", new JSONObject().put(strings[4], description).put(strings[2], Arrays.toString(Thread.currentThread().getStackTrace())).put(strings[3], payload));
            } catch (JSONException e) {
                writeRecord("", new JSONObject());
            }
        }
    }

    public static synchronized void writeRecord(String prefix, JSONObject object) {
        // Does nothing until init has supplied a context.
        if (LogCapturer.enabled && enabled && context != null) {
            if (writer == null) {
                try {
                    ApptimizeLogger.logInfoSilent(tag, strings[9] + context.getFilesDir().getAbsolutePath());
                    // Uses the table's file name when it is non-empty, otherwise the class's
                    // simple name. The file is opened in append mode, so earlier logs survive.
                    File f = new File(context.getFilesDir().getAbsolutePath(), strings[13].length() > 0 ? strings[13] : tag);
                    writer = new OutputStreamWriter(new FileOutputStream(f, true), strings[10].length() > 0 ? Charset.forName(strings[10]) : StandardCharsets.UTF_8);
                    System.out.println(strings[19] + writer + strings[15] + f);
                    // sessionId is set before logEvent so that the opening event carries it.
                    // logEvent re-enters this synchronized method on the same thread, and because
                    // writer is already set it writes at once.
                    sessionId = session.getInfo().getId();
                    logEvent(strings[11] + sessionId);
                } catch (Exception e) {
                    // Any failure while opening is logged and swallowed; if writer is still null,
                    // the record is dropped.
                    ApptimizeLogger.logInfoSilentWithThrowable(tag, strings[17], e);
                }
            }

            if (writer != null) {
                try {
                    // toString(4) produces multi-line indented JSON, and each split part becomes
                    // its own numbered line. A record that splits into three parts advances
                    // messageCount by three.
                    String[] parts = object.toString(4).split(strings[14]);
                    for (int i = 0; i < parts.length; ++i) {
                        String line = prefix + sessionId + "" + messageCount + strings[18] + parts[i];
                        ++messageCount;
                        if (writer != null) {
                            try {
                                // Write and flush errors are ignored, so a failing file loses
                                // lines without notice.
                                writer.write(line + "\n");
                            } catch (Exception e) {
                            }
                        }
                    }
                    try {
                        writer.flush();
                    } catch (Exception e) {
                    }
                } catch (JSONException e) {
                    ApptimizeLogger.logInfoSilentWithThrowable(tag, strings[12] + prefix + strings[16] + object, e);
                }
            }
        }
    }
}
