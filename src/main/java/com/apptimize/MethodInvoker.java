package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MethodInvoker {
    private static final String[] strings = {decode(""), decode(""), decode(""), decode("")};
    private static final String simpleName = MethodInvoker.class.getSimpleName();

    private final Syncable target;
    private final EventSink sink;
    private final String category;
    private final Map<String, Method> methods;
    private ThreadLocal<InvocationRecord> currentCall = new ThreadLocal<InvocationRecord>();

    // Strings are stored XOR-masked; this restores them.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    MethodInvoker(Syncable target, EventSink sink, String category, Map<String, Method> methods) {
        this.target = target;
        this.sink = sink;
        this.category = category;
        this.methods = Collections.unmodifiableMap(new HashMap<String, Method>(methods));
    }

    public Syncable getTarget() {
        return target;
    }

    public Method findMethod(String name) {
        return methods.get(name);
    }

    public long invoke(String methodName, Object... args) {
        if (strings[1].equals(methodName)) {
            synchronized (target) {
                return target.getSequence();
            }
        }

        Method method = findMethod(methodName);
        currentCall.set(new InvocationRecord(methodName, args));

        try {
            synchronized (target) {
                method.invoke(target, args);
                return target.getSequence();
            }
        } catch (IllegalAccessException e) {
            ApptimizeLogger.logErrorWithThrowable(simpleName, strings[2], e);
        } catch (InvocationTargetException e) {
            ApptimizeLogger.logErrorWithThrowable(simpleName, strings[0], e);
        }
        finally {
            currentCall.set(null);
        }

        return 0;
    }

    public void trackEvent(String msgName, long myChecksum, Object... args){
        if (sink.isCapturing()) {
            InvocationRecord ir = currentCall.get();
            if (ir != null) {
                if (ir.eventName.equals(msgName)) {
                    if (Arrays.equals(ir.eventArgs, args)) {
                        return; // This event repeats the call currently being invoked, so skip it
                    }
                }
            }
        }

        sink.trackEvent(category, msgName, myChecksum, args);
    }

    public void flush(long msgChecksum) {
        sink.flush();
        trackEvent(strings[3], msgChecksum);
    }

    public void recordEvent(String msgName, long myChecksum, Object... args) {
        if (sink.isCapturing()) {
            InvocationRecord ir = currentCall.get();
            if (ir != null) {
                if (ir.eventName.equals(msgName)) {
                    if (Arrays.equals(ir.eventArgs, args)) {
                        return; // This event repeats the call currently being invoked, so skip it
                    }
                }
            }
        }

        sink.recordEvent(category, msgName, myChecksum, args);
    }

    public void recordTimestamp(long msgChecksum) {
        sink.recordTimestamp(category, msgChecksum);
    }
}
