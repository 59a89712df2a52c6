package com.apptimize;

import java.util.Map;

/**
 * Counts the calls an app makes to other analytics libraries as its own events, keeps their id-style calls as
 * attributes and binds the views their calls touch. {@link StartupSequenceTask} runs the start-up steps in order:
 * they create the handlers and register them with the {@link MethodHookManager} under the hooked methods. The
 * {@link #recorder} hands what the handlers capture to the runtime ({@code Apptimize.runtime}).
 * <p>
 * The hooked classes and methods are named in {@link #targets}, a string table like the package's others: its
 * entries are empty at run time, so a named target is not found and is skipped. Methods can also be hooked
 * directly with {@link MethodHookManager#register(java.lang.reflect.Method, HookHandler)} and the handlers here.
 */
class AnalyticsCapture {
    static final String TAG = AnalyticsCapture.class.getSimpleName();
    static int checkFlag = 0;
    static int runCount = 0;

    /**
     * Hooked class and method per handler (two entries each, in the order the steps hook them); then the property
     * key of the extra value of {@link MapExtraHandler} and of {@link SingleExtraHandler}.
     */
    private static final String[] targets = {
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "",
            "", ""
    };
    private static final int EXTRA_KEY = 22;

    /**
     * Hands captured calls to the runtime facade.
     */
    static class Recorder {
        void recordEvent(String name, EventSource source, Map<String, Object> properties) {
            if (Apptimize.runtime != null) {
                Apptimize.runtime.trackEvent(name, source, properties);
            }
        }

        void recordEventValue(EventType type, String key, String value) {
            if (Apptimize.runtime != null) {
                Apptimize.runtime.setAttribute(type.scope, key, value);
            }
        }

        void recordEventType(EventType type) {
            if (Apptimize.runtime != null) {
                Apptimize.runtime.clearAttribute(type.scope);
            }
        }
    }

    final MethodHookManager hooks;
    final ViewBinder viewBinder;
    Recorder recorder;

    HookHandler emptyMapHandler;
    HookHandler mapHandler;
    HookHandler mapExtraHandler;
    HookHandler singleExtraHandler;
    HookHandler bundleMapHandler;
    HookHandler jsonMapHandler;
    HookHandler stringEventHandler;
    HookHandler simpleEventHandler;
    HookHandler primaryHandler;
    HookHandler secondaryHandler;
    HookHandler viewTargetHandler;

    private int hooked = 0;
    boolean started = false;

    AnalyticsCapture(MethodHookManager hooks, ViewBinder viewBinder) {
        this.hooks = hooks;
        this.viewBinder = viewBinder;
    }

    /** Step 1: the recorder. */
    void prepare() {
        recorder = new Recorder();
    }

    /** Step 2: the handlers of events. */
    void createEventHandlers() {
        emptyMapHandler = new EmptyMapHandler(this, EventSource.CUSTOM);
        mapHandler = new MapHandler(this, EventSource.CUSTOM);
        mapExtraHandler = new MapExtraHandler(this, targets[EXTRA_KEY], EventSource.CUSTOM);
        singleExtraHandler = new SingleExtraHandler(this, targets[EXTRA_KEY + 1], EventSource.CUSTOM);
        bundleMapHandler = new BundleMapHandler(this, EventSource.CUSTOM);
        jsonMapHandler = new JsonMapHandler(this, EventSource.CUSTOM);
    }

    /** Step 3: hook the event handlers. */
    void hookEventHandlers() {
        hook(0, 1, emptyMapHandler);
        hook(1, 2, mapHandler);
        hook(2, 3, mapExtraHandler);
        hook(3, 2, singleExtraHandler);
        hook(4, 2, bundleMapHandler);
        hook(5, 2, jsonMapHandler);
    }

    /** Step 4: the handlers of id-style calls. */
    void createIdHandlers() {
        stringEventHandler = new StringEventHandler(this);
        simpleEventHandler = new SimpleEventHandler(this, null);
    }

    /** Step 5: hook them. */
    void hookIdHandlers() {
        hook(6, 1, stringEventHandler);
        hook(7, 0, simpleEventHandler);
    }

    /** Step 6: the handlers of views. */
    void createViewHandlers() {
        primaryHandler = new PrimaryHandler(viewBinder);
        secondaryHandler = new SecondaryHandler(viewBinder);
        viewTargetHandler = new ViewTargetHandler(viewBinder);
    }

    /** Step 7: hook the handlers of calls on views. */
    void hookViewHandlers() {
        hook(8, -1, primaryHandler);
        hook(9, -1, secondaryHandler);
    }

    /** Step 8: hook the handler of calls returning views. */
    void hookViewTargetHandler() {
        hook(10, -1, viewTargetHandler);
    }

    /** Step 9: report how many methods were hooked. */
    void logHookCount() {
        ApptimizeLogger.logDebug(TAG, "Hooked methods: " + hooked);
    }

    /** Step 10: done. */
    void complete() {
        started = true;
    }

    private void hook(int row, int parameterCount, HookHandler handler) {
        hooked += hooks.register(targets[2 * row], targets[2 * row + 1], parameterCount, handler);
    }
}
