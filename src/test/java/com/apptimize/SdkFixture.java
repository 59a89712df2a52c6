package com.apptimize;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.apptimize.stubs.ExperimentServer;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the stand-in experiment server and an SDK set up against it, as an app sets it up. */
final class SdkFixture implements AutoCloseable {
    final Application app = RuntimeEnvironment.getApplication();
    final File folder;
    final ExperimentServer server;
    /** The editor address (engageUri) setup gives the SDK, or null. */
    String engageUri;

    SdkFixture() throws Exception {
        folder = Files.createTempDirectory("metadata").toFile();
        server = new ExperimentServer(folder);
    }

    /** Points the SDK at the stand-in server (the readers' keys are hidden, see Apptimize) and sets it up. */
    SdkFixture setup() {
        Apptimize.clientSettingsOverride = new ClientSettings(server.getBaseUrl(), server.getBaseUrl() + "/results",
                engageUri, 3000L, 3000L, null, false);
        Apptimize.setup(app, "KEY1", new ApptimizeOptions(), new Properties());
        idle();
        return this;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds or five seconds have passed. */
    static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    @Override
    public void close() {
        Apptimize.shutdown();
        idle();
        Apptimize.clientSettingsOverride = null;
        server.stop();
    }
}
