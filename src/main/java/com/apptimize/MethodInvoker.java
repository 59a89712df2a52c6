/*
 * Calls the registered methods of a Syncable by reflection under the target's lock and returns the
 * target's checksum afterwards. During each call it keeps a per-thread record, so that while the
 * sink is capturing, an event with the same name and arguments is not tracked again. The static
 * part carries changes between processes. send bundles a map under this invoker's category and
 * delivers it through a Messenger to ApptimizeService, queuing it until the service is bound.
 * receive, in the primary process, finds the invoker for each category and calls its methods that
 * take a single Map. Builder collects the methods and registers such receivers.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MethodInvoker {
    private static final String[] strings = {decode(""), decode(""), decode(""), decode("")};
    private static final String simpleName = MethodInvoker.class.getSimpleName();

    private final Syncable target;
    private final EventSink sink;
    private final String category;
    /**
     * This is a copy made at construction, so later registrations on the Builder do not reach this
     * invoker.
     */
    private final Map<String, Method> methods;
    /**
     * This is per thread, so calls running on different threads never see each other's record;
     * call sets it and always clears it in finally.
     */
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
        // This name is answered with the current checksum alone, without calling any method.
        if (strings[1].equals(methodName)) {
            synchronized (target) {
                return target.getChecksum();
            }
        }

        return call(findMethod(methodName), methodName, args);
    }

    /**
     * Calls a bound method on the target, looked up by the Method itself (the journal names are all empty).
     */
    public long invoke(Method method, Object... args) {
        return call(method, method.getName(), args);
    }

    private long call(Method method, String methodName, Object[] args) {
        // Example: invoke("x", 5) records ("x", [5]). If the method then calls trackEvent("x", c,
        // 5) on the same thread while the sink is capturing, that event is skipped.
        currentCall.set(new InvocationRecord(methodName, args));

        try {
            synchronized (target) {
                method.invoke(target, args);
                // The checksum is read inside the same synchronized block as the call, so no other
                // call made through this invoker can change the target in between.
                return target.getChecksum();
            }
        } catch (IllegalAccessException e) {
            ApptimizeLogger.logErrorWithThrowable(simpleName, strings[2], e);
        } catch (InvocationTargetException e) {
            ApptimizeLogger.logErrorWithThrowable(simpleName, strings[0], e);
        }
        finally {
            currentCall.set(null);
        }

        // Zero is returned only after one of the two reflective failures above has been logged.
        return 0;
    }

    public void trackEvent(String msgName, long myChecksum, Object... args){
        if (sink.isCapturing()) {
            InvocationRecord current = currentCall.get();
            if (current != null) {
                // The skip needs all three checks: capturing is on, the name matches, and
                // Arrays.equals finds the arguments equal element by element. Otherwise the event
                // goes to the sink, even during a call.
                if (current.eventName.equals(msgName)) {
                    if (Arrays.equals(current.eventArgs, args)) {
                        return; // This event repeats the call currently being invoked, so skip it
                    }
                }
            }
        }

        sink.trackEvent(category, msgName, myChecksum, args);
    }

    public void flush(long msgChecksum) {
        sink.flush();
        // Tracked after the flush with no arguments, through the same echo check as any other
        // event.
        trackEvent(strings[3], msgChecksum);
    }

    public void recordEvent(String msgName, long myChecksum, Object... args) {
        // Same echo check as trackEvent, but a surviving event goes to the sink's recordEvent.
        if (sink.isCapturing()) {
            InvocationRecord current = currentCall.get();
            if (current != null) {
                if (current.eventName.equals(msgName)) {
                    if (Arrays.equals(current.eventArgs, args)) {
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

    /**
     * The primary process's Messenger (ApptimizeService's), once a non-primary process has bound to it.
     */
    static volatile Messenger primary;

    /**
     * Keyed by category, the target's simple class name. It is filled by Builder.build, and a
     * later build for the same simple name replaces the earlier invoker.
     */
    private static final Map<String, MethodInvoker> receivers = new ConcurrentHashMap<>();
    /**
     * Guarded by its own lock. It holds only the latest unsent Bundle per category; a replaced
     * entry keeps its first insertion position, which sets the delivery order on connect.
     */
    private static final Map<String, Bundle> waiting = new LinkedHashMap<>();
    /**
     * Set while a bind has been requested and not yet lost; it is read and written only under the
     * waiting lock.
     */
    private static boolean binding;

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder leaves the queue in place and primary unset.
            if (service == null) {
                return;
            }
            Messenger messenger = new Messenger(service);
            List<Bundle> changes;
            // The queue is drained and primary is set under one lock, so a concurrent send either
            // lands in this snapshot or sees primary. Delivery happens outside the lock.
            synchronized (waiting) {
                primary = messenger;
                changes = new ArrayList<>(waiting.values());
                waiting.clear();
            }
            for (Bundle data : changes) {
                deliver(messenger, data);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both flags makes the next send queue its change and request a new bind.
            synchronized (waiting) {
                primary = null;
                binding = false;
            }
        }
    };

    /**
     * Sends a change to the primary process, where receive() applies it through the same bound method.
     * Until ApptimizeService is bound, the latest change of each store waits.
     */
    public void send(String msgName, Map<Object, Object> map) {
        Bundle data = new Bundle();
        // The map is copied into a new HashMap, so later changes to the caller's map do not alter
        // the queued or sent data.
        data.putSerializable(category, new HashMap<Object, Object>(map));

        Messenger messenger;
        synchronized (waiting) {
            messenger = primary;
            if (messenger == null) {
                // A newer change for the same category overwrites the one still waiting.
                waiting.put(category, data);
                if (!binding) {
                    // If the bind cannot be started, binding stays false and the next send tries
                    // again.
                    binding = bindPrimary();
                }
                return;
            }
        }
        deliver(messenger, data);
    }

    private static boolean bindPrimary() {
        Context context = SessionRegistry.getInstance().getContext();
        if (context == null) {
            return false;
        }
        // BIND_AUTO_CREATE creates the service if it is not already running.
        return context.bindService(new Intent(context, ApptimizeService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private static void deliver(Messenger messenger, Bundle data) {
        Message message = Message.obtain();
        message.setData(data);
        try {
            // A RemoteException is only logged, and that change is not queued again.
            messenger.send(message);
        } catch (RemoteException e) {
            ApptimizeLogger.logErrorWithThrowable(simpleName, simpleName, e);
        }
    }

    /**
     * In the primary process: applies a change sent by send() from another process. Returns whether one was applied.
     */
    public static boolean receive(Message message) {
        Bundle data = message.getData();
        boolean applied = false;
        for (String key : data.keySet()) {
            MethodInvoker receiver = receivers.get(key);
            Serializable value = data.getSerializable(key);
            // Keys without a registered receiver, or whose value is not a Map, are passed over.
            if (receiver == null || !(value instanceof Map)) {
                continue;
            }
            for (Method method : receiver.methods.values()) {
                Class<?>[] types = method.getParameterTypes();
                // Example: a Bundle {"Foo": map}, where Foo's invoker has apply(Map) and clear(),
                // calls apply with the map and not clear. Every matching method is called, not
                // just the first.
                if (types.length == 1 && types[0] == Map.class) {
                    receiver.invoke(method, value);
                    applied = true;
                }
            }
        }
        // True when at least one method was called, even if that call failed and invoke returned
        // 0.
        return applied;
    }

    /**
     * Collects the methods of a Syncable that a MethodInvoker calls, keyed by the Method's own name.
     */
    static class Builder {
        private final Syncable target;
        private final Map<String, Method> methods = new LinkedHashMap<>();

        Builder(Syncable target) {
            this.target = target;
        }

        Builder register(String name, Method method) {
            // setAccessible lets private methods be called. A later method with the same name
            // replaces the earlier one in the map.
            method.setAccessible(true);
            methods.put(method.getName(), method);
            return this;
        }

        MethodInvoker build(EventSink sink) {
            String category = target.getClass().getSimpleName();
            MethodInvoker invoker = new MethodInvoker(target, sink, category, methods);
            for (Method method : methods.values()) {
                Class<?>[] types = method.getParameterTypes();
                // The invoker becomes a receiver only if at least one method takes exactly one
                // Map; repeated puts store the same invoker.
                if (types.length == 1 && types[0] == Map.class) {
                    receivers.put(category, invoker);
                }
            }
            return invoker;
        }
    }
}
