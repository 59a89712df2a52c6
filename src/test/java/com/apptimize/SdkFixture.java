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
    /** The options setup gives the SDK. */
    final ApptimizeOptions options = new ApptimizeOptions();

    SdkFixture() throws Exception {
        folder = Files.createTempDirectory("metadata").toFile();
        server = new ExperimentServer(folder);
    }

    /** Has the stand-in server serve the metadata file of this test resource for the app key KEY1. */
    SdkFixture serve(String resource) throws java.io.IOException {
        Files.copy(SdkFixture.class.getResourceAsStream(resource), new File(folder, "KEY1").toPath());
        return this;
    }

    /** Points the SDK at the stand-in server (the readers' keys are hidden, see Apptimize) and sets it up. */
    SdkFixture setup() {
        Apptimize.clientSettingsOverride = new ClientSettings(server.getBaseUrl(), server.getBaseUrl() + "results",
                engageUri, 3000L, 3000L, null, false);
        Apptimize.setup(app, "KEY1", options, new Properties());
        idle();
        return this;
    }

    /**
     * Experiment 7 "Checkout test" (JSON keys are hidden, so built with constructors): variant 71 "control" takes
     * no bucket, variant 72 "green" takes them all and assigns code blocks checkout->green, missing->absent,
     * failing->fail, checked->checked and variables title="Buy now", count=3, price=2.5.
     */
    static ResponseParser twoVariants() throws Exception {
        java.util.List<Rule> experiments = new java.util.ArrayList<>();
        experiments.add(new Enrollment(7L, 71L, 1, "Checkout test", "control", "checkout_test", "control_v", null,
                java.util.Arrays.asList(range("[[0,0]]"), new OverrideStyle("checkout", "control", false, 1L, null))));
        experiments.add(new Enrollment(7L, 72L, 1, "Checkout test", "green", "checkout_test", "green_v", null,
                java.util.Arrays.asList(range("[[0,1000]]"), new OverrideStyle("checkout", "green", false, 2L, null),
                        new OverrideStyle("missing", "absent", false, 3L, null), new OverrideStyle("failing", "fail", false, 4L, null),
                        new OverrideStyle("checked", "checked", false, 5L, null), new NamedStyle("title", String.class, "Buy now", false, 6L),
                        new NamedStyle("count", Integer.class, 3, false, 7L), new NamedStyle("price", Double.class, 2.5, false, 8L))));
        return new ResponseParser(1, experiments);
    }

    private static Rule range(String buckets) throws Exception {
        return ExperimentConfig.withAudience(AudienceConditions.fromJson(new org.json.JSONArray(buckets)));
    }

    /** Hands the payload to the manager as a metadata download does (MetadataFetcher.MetadataStore), then idles. */
    static void enroll(ResponseParser payload) {
        ExperimentManager manager = Apptimize.runtime.getService();
        manager.recordEnrollmentWithCallback(payload, manager.getUserId(), manager.getEnvironment(), null);
        idle();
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

    /** As await, and lets the main looper's clock run 50 ms a round (timers such as the editor link's). */
    static boolean awaitTicking(java.util.function.BooleanSupplier condition) throws InterruptedException {
        return await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    @Override
    public void close() {
        Apptimize.shutdown();
        idle();
        Apptimize.clientSettingsOverride = null;
        ApptimizeLogger.level = ApptimizeOptions.LogLevel.INFO; // setup's level outlives shutdown; the default for the next test
        server.stop();
    }
}
