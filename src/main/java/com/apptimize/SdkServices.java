package com.apptimize;

import android.content.Context;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared services: storage, engine state, error reporting, a background executor,
 * settings, session info and timers.
 */
public class SdkServices {

    /**
     * Facts about the running process.
     */
    public static class Environment {
        /** Throws when thread checks are on and the caller is on the main thread. */
        public void verifyThread() {
            if (AppConfig.checkThreads && Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException(Thread.currentThread().getName());
            }
        }

        /** True in the app's main process (or before any context is known). */
        public boolean isPrimaryProcess() {
            Context context = SessionRegistry.getInstance().getContext();
            return context == null || AppEnvironment.isMainProcess(context);
        }
    }

    /**
     * A single background thread for the SDK's tasks, and synchronous runs that do not interleave.
     */
    public static class TaskExecutor {
        private final Object syncLock = new Object();
        private final ExecutorService service = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, SdkServices.class.getSimpleName());
            t.setDaemon(true);
            return t;
        });

        public void execute(BaseTask task) {
            service.execute(task);
        }

        /**
         * Runs the task on the calling thread and returns when it is done; synchronous runs do not
         * interleave. (Not handed to the background thread, which may itself be waiting for the
         * main thread.)
         */
        public void runSync(BaseTask task) {
            synchronized (syncLock) {
                task.run();
            }
        }
    }

    /**
     * Settings decided at setup.
     */
    public static class Settings {
        private volatile boolean debugMode = false;

        public boolean isDebugMode() {
            return debugMode;
        }

        public void setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
        }
    }

    /**
     * Identity of this SDK session.
     */
    public static class Info {
        private final int id = new SecureRandom().nextInt(Integer.MAX_VALUE);

        public int getId() {
            return id;
        }
    }

    /**
     * Start-up behaviour.
     */
    public static class StartupConfig {
        /** Whether setup waits (up to the options' timeout) for the metadata. */
        public boolean shouldWaitForMetadata() {
            return true;
        }
    }

    private final Storage storage;
    private final EventSink state;
    private final Environment environment = new Environment();
    private final ApptimizeErrorHandler errorReporter = new ApptimizeErrorHandler();
    private final TaskExecutor executor = new TaskExecutor();
    private final Settings settings = new Settings();
    private final Info info = new Info();
    private final StartupConfig startupConfig = new StartupConfig();
    private final TimerFactory timerFactory = new TimerFactory();

    public SdkServices(Clock clock, Storage storage, EventSink state) {
        this.storage = storage;
        this.state = state;
    }

    public Storage getStorage() {
        return storage;
    }

    public EventSink getState() {
        return state;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public ApptimizeErrorHandler getErrorReporter() {
        return errorReporter;
    }

    public TaskExecutor getExecutor() {
        return executor;
    }

    public Settings getSettings() {
        return settings;
    }

    public Info getInfo() {
        return info;
    }

    public StartupConfig getStartupConfig() {
        return startupConfig;
    }

    public TimerFactory getTimerFactory() {
        return timerFactory;
    }
}
