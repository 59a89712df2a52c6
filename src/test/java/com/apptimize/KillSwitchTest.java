/*
 * Checks the session controller's switch, log gating and the main-thread watchdog. The switch
 * turns on from a crash marker left by an earlier run or from a device list that names this
 * device. Once it is on, the SDK's activity tasks and foreground listeners skip activities, while
 * the app's own activities still run. Log calls pass the level from the options and, when a
 * controller is installed, its gating. The watchdog is a PollingThread started by setup, kept
 * single across setupAgain and stopped by shutdown. It reports a blocked main thread as
 * POLLING_STALLED. Tests that change static fields reset them in finally blocks.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.apptimize.ApptimizeOptions.LogLevel;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KillSwitchTest {

    /** Sets the SDK up and waits for its deferred part (QA logs, kill switch attach, activity trackers). */
    private static void setupAndAwaitDeferredInit(SdkFixture sdk) throws InterruptedException {
        // Clears the static tracker so the wait detects the one this setup's deferred part
        // creates.
        Apptimize.foregroundTracker = null;
        sdk.setup();
        assertTrue(SdkFixture.await(() -> Apptimize.foregroundTracker != null));
    }

    /** Starts an app activity: it runs, and the SDK's activity work does not reach it. */
    private static void assertAppActivityRunsAndTheSdkSkipsIt() {
        // The app's activity goes through its whole start lifecycle and must not end up finishing.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Activity> bound = new AtomicReference<>();
        // Dispatches a task through the SDK's activity scheduler; with the switch on, the task
        // never receives the activity.
        Apptimize.actionRunner.getTracker().getScheduler().dispatch(new ActivityTask() {
            @Override
            public void execute(Activity a) {
                bound.set(a);
            }
        });
        // Runs queued main-looper work so a dispatched task would already have executed before the
        // check.
        SdkFixture.idle();
        assertFalse(activity.isFinishing());
        assertNull("the SDK skips the activity", bound.get());
    }

    @Test
    public void crashMarkerOfAPreviousRunLeavesTheSdkOff_appActivityStillRuns() throws Exception {
        try (SdkFixture sdk = new SdkFixture()) {
            setupAndAwaitDeferredInit(sdk);
            // First run, with no marker: the switch starts off.
            assertFalse(Apptimize.controller.isEnabled());
            // Calls the installed default handler as an uncaught crash would, which leaves the
            // marker the next setup reads.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
            // Shutdown and idle end the first session before setting up again in the same folder.
            Apptimize.shutdown();
            SdkFixture.idle();

            setupAndAwaitDeferredInit(sdk);
            assertTrue("kill switch on", Apptimize.controller.isEnabled());
            assertAppActivityRunsAndTheSdkSkipsIt();
        }
    }

    @Test
    public void deviceListAfterSetupAgainSkipsTheSdkActivityWork_appActivityStillRuns() throws Exception {
        try (SdkFixture sdk = new SdkFixture()) {
            setupAndAwaitDeferredInit(sdk);
            SessionConfigCache first = Apptimize.controller;
            // the server's next answer: a device list (its key is hidden, "") naming this device
            String device = AppEnvironment.getDeviceId(sdk.app, null);
            // Writes the file named after the key in the fixture folder with a list naming this
            // device, for the next setup to read.
            Files.write(new File(sdk.folder, "KEY1").toPath(), new JSONObject().put("", new JSONArray().put(device)).toString().getBytes("UTF-8"));
            Apptimize.setupAgain();
            // setupAgain builds a new controller rather than updating the old one.
            assertNotSame("a re-setup makes a new controller", first, Apptimize.controller);
            AtomicReference<Activity> foreground = new AtomicReference<>();
            // Added after the re-setup; it must not hear about the activity started below.
            Apptimize.foregroundTracker.addListener(new ActivityListener() {
                @Override
                public void onActivityAttached(Activity activity) {
                    foreground.set(activity);
                }

                @Override
                public void onStop() {
                }
            });
            // Polls, because the new controller turns on after setupAgain returns.
            assertTrue("kill switch on", SdkFixture.await(() -> Apptimize.controller.isEnabled()));

            assertAppActivityRunsAndTheSdkSkipsIt();
            assertNull("no foreground event", foreground.get());
        }
    }

    @Test
    public void theOptionsLogLevelGatesTheLog() throws Exception {
        try (SdkFixture sdk = new SdkFixture()) {
            // At ERROR, the info line below is dropped and the error line kept.
            sdk.options.setLogLevel(LogLevel.ERROR);
            sdk.setup();
            ApptimizeLogger.logInfo("T", "info");
            ApptimizeLogger.logError("T", "error");
            Apptimize.shutdown();
            SdkFixture.idle();

            // A second setup at VERBOSE lets the debug line through, so the tag holds exactly
            // "error" and then "debug".
            sdk.options.setLogLevel(LogLevel.VERBOSE);
            sdk.setup();
            ApptimizeLogger.logDebug("T", "debug");
            List<String> logged = ShadowLog.getLogsForTag("T").stream().map(item -> item.msg).collect(Collectors.toList());
            assertEquals(List.of("error", "debug"), logged);
        }
    }

    @Test
    public void setupStartsTheWatchdog_aBlockedMainThreadIsReported_shutdownStopsIt() throws Exception {
        try (SdkFixture sdk = new SdkFixture()) {
            sdk.setup();
            // Setting up a second time must not start a second watchdog.
            Apptimize.setupAgain();
            assertTrue("a re-setup leaves one watchdog", watchdogs(1));
            // The watchdog reports through the core's error reporter.
            assertSame(Apptimize.core.getErrorReporter(), WatchdogManager.current.getErrorHandler());
            // Clears the log so that only reports made during the blocked wait below count.
            ShadowLog.clear();
            // the test runs on the main thread: while it sleeps without idling the looper, the main thread is blocked
            String tag = ApptimizeErrorHandler.class.getSimpleName();
            // Allows two full watchdog intervals plus two seconds, checking the log every 100 ms.
            long end = System.currentTimeMillis() + 2 * Apptimize.WATCHDOG_INTERVAL_MS + 2000;
            while (System.currentTimeMillis() < end && ShadowLog.getLogsForTag(tag).isEmpty()) {
                Thread.sleep(100);
            }
            // The report is logged under the error handler's tag with a message that starts with
            // the error code's name.
            assertTrue(ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(ErrorCode.POLLING_STALLED.name())));

            // Another re-setup still leaves one watchdog, and shutdown takes the count to zero.
            Apptimize.setupAgain();
            assertTrue(watchdogs(1));
            Apptimize.shutdown();
            assertTrue("no watchdog after shutdown", watchdogs(0));
        }
    }

    /** Waits up to two seconds for the number of running watchdog threads to be the given one (stopped ones end soon). */
    private static boolean watchdogs(long count) throws InterruptedException {
        // 40 tries of 50 ms each, about two seconds; every live PollingThread counts.
        for (int i = 0; i < 40; i++) {
            if (Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof PollingThread).count() == count) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void qaLogsOnLeaveALogFileWithSetupEntries() throws Exception {
        // A static flag that finally resets so later tests see it off.
        AppConfig.forceEnabled = true;
        try (SdkFixture sdk = new SdkFixture()) {
            setupAndAwaitDeferredInit(sdk);
            // Named after FileLogger's simple class name in the app's files directory; it is
            // written after setup returns, so the test polls for it.
            File log = new File(sdk.app.getFilesDir(), FileLogger.class.getSimpleName());
            assertTrue(SdkFixture.await(() -> log.isFile()));
            // the hidden tracking-flag key is "", read as an interval too, so AppConfig.forceEnabled turns QA logs on;
            // FileLogger splits each record on the hidden "", so each line ends in one character of it
            String text = Files.readAllLines(log.toPath()).stream()
                    .map(line -> line.isEmpty() ? "\n" : line.substring(line.length() - 1)).collect(Collectors.joining());
            // messages and keys are "", so a record holds the stack trace of the call that wrote it
            assertTrue(text, text.contains(QaLogsSetupTask.class.getName() + ".run"));
        } finally {
            // Turns off the file logger and log capturing along with the flag, so they do not
            // carry into other tests.
            AppConfig.forceEnabled = false;
            FileLogger.disable();
            LogCapturer.enabled = false;
        }
    }

    @Test
    public void deviceListTripsTheSwitch_logGating() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Builds a controller by hand from freshly loaded services, outside any setup, with its
        // two flags true and false.
        SdkServices config = new SdkServicesLoader().load();
        SessionConfigCache guard = new SessionConfigCache(app, config, true, false);
        String device = AppEnvironment.getDeviceId(app, null);
        assertFalse(guard.isEnabled());
        // Without a list, no log call is blocked.
        assertFalse(guard.isCallBlocked(LogLevel.INFO, "T", "m"));
        // A list naming another device leaves the switch off.
        guard.applyServerConfig(new JSONObject().put("", new JSONArray().put("another-device")));
        assertFalse(guard.isEnabled());

        // Installed statically so the logger consults it; finally puts null back.
        Apptimize.controller = guard;
        try {
            // With the switch off, the plain debug line is dropped, while the forced one and the
            // info line are kept.
            ApptimizeLogger.logDebug("T", "dropped");
            ApptimizeLogger.logDebugForced("T", "forced");
            ApptimizeLogger.logInfo("T", "plain");
            guard.applyServerConfig(new JSONObject().put("", new JSONArray().put(device)));
            assertTrue("listed device", guard.isEnabled());
            ApptimizeLogger.logInfo("T", "gated");
            List<String> logged = ShadowLog.getLogsForTag("T").stream().map(item -> item.msg).collect(Collectors.toList());
            // With the switch on, a gated line is logged with the device id in front of the
            // message.
            assertEquals(List.of("forced", "plain", device + "gated"), logged);
        } finally {
            Apptimize.controller = null;
        }
        // A controller built afresh from the same app starts enabled, so the device list was
        // saved.
        assertTrue("the list is kept for the next start", new SessionConfigCache(app, config, true, false).isEnabled());
    }

    @Test
    public void pollingThreadReportsAStallOfTheMainThread() throws Exception {
        // The latch opens on the first stall report; other error codes are ignored.
        CountDownLatch stalled = new CountDownLatch(1);
        AtomicReference<Object> detail = new AtomicReference<>();
        WatchdogManager manager = new WatchdogManager(new ApptimizeErrorHandler() {
            @Override
            public void report(ErrorCode code, Object d) {
                if (code == ErrorCode.POLLING_STALLED) {
                    detail.set(d);
                    stalled.countDown();
                }
            }
        });
        // Started with 300 as its argument; finally stops it.
        manager.start(300);
        try {
            int[] checks = {0};
            // Each check ticks the main looper, so for twelve checks the main thread keeps running
            // the watchdog's callbacks and no stall is reported.
            SdkFixture.await(() -> ++checks[0] > 12); // the main looper runs the watchdog's callbacks
            assertEquals("no stall while the main thread runs", 1, stalled.getCount());
            // Waiting on the latch blocks the main thread, and a stall report must arrive within
            // five seconds.
            assertTrue("blocked main thread", stalled.await(5, TimeUnit.SECONDS));
            // The detail reported with the code is a StallReport.
            assertTrue(detail.get() instanceof StallReport);
        } finally {
            manager.stop();
        }
    }
}
