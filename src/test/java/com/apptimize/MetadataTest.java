/*
 * Covers the metadata path from download to enrollment. It checks retries and polling when the
 * server has no file, and error logging for a file that is not JSON or is JSON but not metadata.
 * It also checks enrollment by bucket, first from a downloaded file and then from the stored copy
 * with the server stopped. The server serves the fixture's folder, so writing KEY1 there changes
 * the next download, and restart sets up again against the same folder.
 */
package com.apptimize;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MetadataTest {

    /**
     * Looks for an ERROR log under the fetcher's tag whose throwable, its cause or that cause's
     * cause has the given type. The parse error can arrive wrapped up to two levels deep.
     */
    private static boolean parseErrorLogged(Class<?> type) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MetadataFetcher.logTag)) {
            Throwable t = item.throwable;
            if (item.type == Log.ERROR && t != null && (type.isInstance(t) || type.isInstance(t.getCause())
                    || (t.getCause() != null && type.isInstance(t.getCause().getCause())))) {
                return true;
            }
        }
        return false;
    }

    private static void restart(SdkFixture sdk) {
        Apptimize.shutdown();
        SdkFixture.idle();
        // Logs are cleared after shutdown so that parseErrorLogged sees only errors from the next
        // setup.
        ShadowLog.clear();
        sdk.setup();
    }

    @Test
    public void missingMetadataIsRetriedReleasesTheWaitAndIsPolled_malformedMetadataEndsInTheParseErrorPath() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            // Both attempts for /KEY1 must happen, and the metadata wait must be released even
            // though no file was found.
            assertTrue(sdk.server.getRequests().toString(), SdkFixture.await(() ->
                    sdk.server.getRequests().size() >= 2 && Apptimize.metadataLatch.getCount() == 0));
            assertEquals(Collections.nCopies(2, "/KEY1"), sdk.server.getRequests().subList(0, 2));
            // Each round moves the clock 500 ms so the poll timer can fire. Four requests mean a
            // second fetch with both of its attempts.
            assertTrue("polled again after the interval", SdkFixture.await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return sdk.server.getRequests().size() >= 4;
            }));

            File file = new File(sdk.folder, "KEY1");
            Files.write(file.toPath(), "{\"revision\":".getBytes("UTF-8"));   // not JSON
            restart(sdk);
            // Truncated text cannot be parsed at all, so the logged error carries ParseFailure.
            assertTrue(SdkFixture.await(() -> parseErrorLogged(ParseFailure.class)));

            Files.write(file.toPath(), "{\"revision\":1}".getBytes("UTF-8")); // JSON, not metadata
            restart(sdk);
            // Valid JSON without metadata fields ends instead in a JSONException somewhere in the
            // cause chain.
            assertTrue(SdkFixture.await(() -> parseErrorLogged(JSONException.class)));
            assertTrue("the wait ends", SdkFixture.await(() -> Apptimize.metadataLatch.getCount() == 0));
            // The failed parse still releases the wait and records no version.
            assertNull(Apptimize.runtime.getService().getCurrentVersion());
        }
    }

    /** Records the variant methods that runTest calls. */
    public static class Blocks extends CodeBlockTest.Checkout {
        public void blue() {
            ran.add("blue");
        }

        public void small() {
            ran.add("small");
        }

        public void large() {
            ran.add("large");
        }
    }

    /**
     * One Blocks instance runs both code blocks, so ran holds checkout's variant and then
     * banner's. Every variable default differs from the served values ("Buy", 1, 1.0, null), so
     * the values returned show which variant applied.
     */
    private static void assertVariants(String checkout, String banner, String headline, int items, double discount, boolean shown) {
        Blocks blocks = new Blocks();
        Apptimize.runtime.runTest("checkout", blocks);
        Apptimize.runtime.runTest("banner", blocks);
        assertEquals(Arrays.asList(checkout, banner), blocks.ran);
        assertEquals(headline, Apptimize.runtime.getVariable(ApptimizeVar.createString("headline", "Buy")));
        assertEquals(Integer.valueOf(items), Apptimize.runtime.getVariable(ApptimizeVar.createInteger("items", 1)));
        assertEquals(Double.valueOf(discount), Apptimize.runtime.getVariable(ApptimizeVar.createDouble("discount", 1.0)));
        assertEquals(shown, Apptimize.runtime.getVariable(ApptimizeVar.createBoolean("banner-shown", null)));
    }

    @Test
    public void downloadedMetadataEnrollsByBucket_andTheStoredTextEnrollsTheSameAtTheNextStartWithoutTheServer() throws Exception {
        // experiments 31 and 32, each with a variant on buckets [0,500) and one on [500,1000)
        try (SdkFixture sdk = new SdkFixture().serve("/metadata/two-experiments.json")) {
            sdk.setup();
            assertTrue(SdkFixture.await(() -> Apptimize.runtime.getTestInfos().size() == 2));
            // Both buckets are below 500, so the first variant of each experiment applies: green
            // and small, "Buy now", 3 items, 2.5 discount, banner shown.
            Apptimize.runtime.setUserId("carol"); // buckets 263 (experiment 31) and 434 (32)
            SdkFixture.idle();
            assertVariants("green", "small", "Buy now", 3, 2.5, true);

            Apptimize.shutdown();
            SdkFixture.idle();
            sdk.server.stop();
            // A new StateStore, read after shutdown, already holds revision 3 of the served file.
            assertEquals(3, new StateStore(sdk.app, Apptimize.core).getState().getPayload().getRevision());
            // The server is stopped, so this setup must enroll from the stored text alone.
            sdk.setup();
            assertVariants("green", "small", "Buy now", 3, 2.5, true);

            // Buckets 516 and 601 are both at or above 500, so the second variants apply.
            Apptimize.runtime.setUserId("erin");  // buckets 516 and 601
            SdkFixture.idle();
            assertVariants("blue", "large", "Pay", 5, 4.5, false);
        }
    }
}
