/*
 * Simulates a secondary process by replacing the running-process list that ActivityManager
 * reports. It then checks that an enrollment recorded there is not applied locally but sent to the
 * primary through ApptimizeService. The service is built by Robolectric and registered as the bind
 * target, so binding and the message both go through the main looper.
 */
package com.apptimize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Process;
import java.util.Collections;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MultiProcessStoreTest {

    /**
     * Lists a single process with this pid under the given name. The test shows that a ":remote"
     * suffix makes the environment report a non-primary process.
     */
    static void runAs(SdkFixture sdk, String processName) {
        shadowOf(sdk.app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(processName, Process.myPid(), null)));
    }

    @Test
    public void anotherProcessForwardsStoreChangesToTheServiceOfThePrimary_whichReceivesThem() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            // The binder from onBind is registered for ApptimizeService's component, so the SDK's
            // bindService reaches this instance.
            ApptimizeService service = Robolectric.setupService(ApptimizeService.class);
            shadowOf(sdk.app).setComponentNameAndServiceForBindService(new ComponentName(sdk.app, ApptimizeService.class),
                    service.onBind(null));
            ExperimentStore store = EventsTest.metricsStore();
            ExperimentManager manager = Apptimize.runtime.getService();

            runAs(sdk, sdk.app.getPackageName() + ":remote");
            assertFalse(Apptimize.core.getEnvironment().isPrimaryProcess());
            manager.recordEnrollmentWithCallback(SdkFixture.twoVariants(), manager.getUserId(), manager.getEnvironment(), null);
            assertTrue("not applied here: sent to the primary", store.getSnapshot().getVariantsById().isEmpty());

            // the binding and the message are delivered on the main looper: there, this is the primary process
            runAs(sdk, sdk.app.getPackageName());
            // Logs are cleared so that only errors from delivering the message are counted.
            ShadowLog.clear();
            SdkFixture.idle();
            assertNotNull("bound to ApptimizeService", MethodInvoker.primary);
            // applyRemote -> ExperimentVariants.fromJson: the hidden keys are all "", so the document cannot be read
            // back and the primary reports a JSON error instead of applying the change
            assertTrue(ShadowLog.getLogsForTag(ApptimizeErrorHandler.class.getSimpleName()).stream()
                    .anyMatch(log -> log.throwable instanceof JSONException));
            // The store is still empty: the forwarded change was not applied in the primary
            // either.
            assertTrue(store.getSnapshot().getVariantsById().isEmpty());
        }
    }
}
