/*
 * Checks that logged events reach the experiment server as result uploads once an experiment is
 * enrolled, using the server's in-memory record of POST bodies. eventNames reads an upload body's
 * "events" array into a list of names. awaitUploadWith polls the server until some upload carries
 * a given event, which lets both tests skip the enrollment's own upload. One test checks a body's
 * path, event order, enrolled ids and totals, and that a later upload does not resend sent events.
 * The other checks that a refused upload waits in the disk cache and is delivered once the server
 * accepts again.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.apptimize.stubs.ExperimentServer;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /** The names of the events an uploaded document carries. */
    static List<String> eventNames(ExperimentServer.Upload upload) throws Exception {
        List<String> names = new ArrayList<>();
        JSONArray events = new JSONObject(upload.bodyAsString()).getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            // optString yields an empty string for an event with no name, so such an event shows
            // up as "" instead of failing the parse.
            names.add(events.getJSONObject(i).optString("name"));
        }
        return names;
    }

    static ExperimentServer.Upload awaitUploadWith(SdkFixture sdk, String event) throws Exception {
        // A one-element array lets the lambda record its find, since a lambda can only capture
        // effectively final locals.
        ExperimentServer.Upload[] found = new ExperimentServer.Upload[1];
        SdkFixture.await(() -> {
            for (ExperimentServer.Upload upload : sdk.server.getUploads()) {
                try {
                    // Each poll sees every upload received so far, so the null check keeps the
                    // first match in arrival order across polls.
                    if (found[0] == null && eventNames(upload).contains(event)) {
                        found[0] = upload;
                    }
                } catch (Exception e) {
                    // The await lambda cannot throw checked exceptions, so a body that fails to
                    // parse becomes an AssertionError.
                    throw new AssertionError(e);
                }
            }
            return found[0] != null;
        });
        // On time-out, the message reports how many uploads did arrive.
        assertTrue("an upload with " + event + " in " + sdk.server.getUploads().size(), found[0] != null);
        return found[0];
    }

    @Test
    public void nextUploadCarriesTheEventsAndTheEnrolledExperiment_theOneAfterDoesNotRepeatThem() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            SdkFixture.enroll(SdkFixture.twoVariants());
            assertTrue(SdkFixture.await(() -> !sdk.server.getUploads().isEmpty()));  // the enrollment's own upload
            Apptimize.runtime.logEvent("tap");
            Apptimize.runtime.logEvent("tap");
            Apptimize.runtime.recordValue("price", 2.5);
            // The first upload with "tap" is the one after the enrollment's, since that one
            // carries no taps.
            ExperimentServer.Upload upload = awaitUploadWith(sdk, "tap");
            assertEquals("/results", upload.path);
            // Events keep the order they were logged in, with the recorded value listed by its
            // name.
            assertEquals(Arrays.asList("tap", "tap", "price"), eventNames(upload));
            JSONObject document = new JSONObject(upload.bodyAsString());
            JSONObject enrolled = document.getJSONObject("state").getJSONArray("enrolled").getJSONObject(0);
            assertEquals(7L, enrolled.getLong("experimentId"));
            assertEquals(72L, enrolled.getLong("variantId"));
            JSONObject metrics = document.getJSONObject("metrics").getJSONArray("variants").getJSONObject(0);
            // The variant's total for "tap" is 2.0, one for each logEvent call.
            assertEquals(2.0, metrics.getJSONObject("totals").getDouble("tap"), 0);

            Apptimize.runtime.logEvent("later");
            // The taps went out in the earlier upload, so the upload carrying "later" must not
            // contain them again.
            assertFalse(eventNames(awaitUploadWith(sdk, "later")).contains("tap"));
        }
    }

    @Test
    public void anUploadTheServerRefusesStaysOnDisk_andGoesWithTheNextFlush() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            SdkFixture.enroll(SdkFixture.twoVariants());
            assertTrue(SdkFixture.await(() -> !sdk.server.getUploads().isEmpty()));
            // The disk cache and the results address are taken so the waiting bodies for that
            // address can be read directly.
            DiskCache disk = Apptimize.runtime.getService().uploader.diskCache;
            URI results = Apptimize.runtime.getService().uploader.getResultUri();
            // From here on, the server answers 503 and keeps nothing.
            sdk.server.refuseUploads = true;
            Apptimize.runtime.logEvent("tap");
            EventTracker tracker = Apptimize.runtime.getService().eventTracker;
            // The refused body should sit on disk as one waiting entry while the tracker's pending
            // queue is empty, so it is held in one place only.
            assertTrue("kept on disk, so out of the queue",
                    SdkFixture.await(() -> disk.getWaiting(results).size() == 1 && tracker.getPendingEvents().isEmpty()));
            // A waiting entry is the body text, so the quoted event name is found in it.
            assertTrue(disk.getWaiting(results).get(0).contains("\"tap\""));

            sdk.server.refuseUploads = false;
            // After the server accepts again, the retried body arrives holding only the single
            // tap, and its disk entry is removed.
            assertEquals(Arrays.asList("tap"), eventNames(awaitUploadWith(sdk, "tap")));
            assertTrue(disk.getWaiting(results).isEmpty());
        }
    }
}
