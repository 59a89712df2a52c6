/*
 * Drives the SDK's lifecycle under Robolectric against the fixture's server: going offline and
 * back, disabling and enabling, setting up again, and the activity and foreground tracking that
 * the deferred part of setup registers. Each test opens an SdkFixture in try-with-resources, so
 * close shuts the SDK down and stops the server. The server's request count is the evidence that a
 * fetch happened.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    /** Each fetch of a missing metadata file makes two requests (RetryTask's two attempts). */
    private static boolean fetches(SdkFixture sdk, int n) throws InterruptedException {
        // Uses SdkFixture.await, so it returns false instead of failing once the five-second bound
        // runs out. For n = 3 it waits for six requests, meaning the third fetch has made both of
        // its attempts.
        return SdkFixture.await(() -> sdk.server.getRequests().size() >= 2 * n);
    }

    @Test
    public void offlineDisableEnableAndSetupAgainActOnTheSetupParts() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            assertTrue(fetches(sdk, 1));
            Apptimize.setOffline(true);
            SdkFixture.idle();
            // attemptFetch returns false while offline. The count staying at 2, the first fetch's
            // two attempts, shows that nothing went out.
            assertFalse("offline: no fetch", Apptimize.metadataFetcher.attemptFetch());
            assertEquals(2, sdk.server.getRequests().size());
            Apptimize.setOffline(false);
            SdkFixture.idle();
            assertTrue("back online: fetches again", fetches(sdk, 2));

            // Kept to compare identity: enable must build a new runtime, not bring this one back.
            ApptimizeRuntime first = Apptimize.runtime;
            Apptimize.disable();
            assertFalse(Apptimize.enableState.isEnabled());
            assertFalse("disable stops the engine", Apptimize.sdkContext.getState().isReady());
            Apptimize.enable();
            assertTrue(Apptimize.enableState.isEnabled());
            assertNotSame("enable sets up again", first, Apptimize.runtime);
            assertTrue(Apptimize.sdkContext.getState().isReady());
            // Six requests in all: the rebuilt runtime fetched metadata on its own.
            assertTrue(fetches(sdk, 3));

            ApptimizeRuntime second = Apptimize.runtime;
            Apptimize.setupAgain();
            assertNotSame(second, Apptimize.runtime);
            assertTrue(Apptimize.isSetUp());
            assertTrue(fetches(sdk, 4));
        }
    }

    @Test
    public void activityReachesActivityTracker3_foregroundEndsAfterLastPause() throws Exception {
        // Cleared before setup so the await below passes only once this setup has registered a
        // tracker, not on one left by an earlier test.
        Apptimize.foregroundTracker = null;
        try (SdkFixture sdk = new SdkFixture().setup()) {
            // the trackers are registered by the deferred part of setup
            assertTrue(SdkFixture.await(() -> Apptimize.foregroundTracker != null));
            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
            SdkFixture.idle();
            AtomicReference<Activity> seen = new AtomicReference<>();
            // Goes through the tracker's scheduler. After idling, the task must have been handed
            // the activity built above, which shows the activity reached the tracker.
            Apptimize.actionRunner.getTracker().getScheduler().dispatch(new ActivityTask() {
                @Override
                public void execute(Activity activity) {
                    seen.set(activity);
                }
            });
            SdkFixture.idle();
            assertSame(controller.get(), seen.get());
            ForegroundTracker tracker = Apptimize.foregroundTracker;
            assertTrue("in the foreground", tracker.isRunning());

            // Pausing the only activity starts the delay. The clock then runs 500 ms and 200 ms
            // more, so the switch to background falls between 500 and 700 ms.
            controller.pause();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertTrue("still in the foreground before 600 ms", tracker.isRunning());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertFalse("background after 600 ms", tracker.isRunning());
        }
    }
}
