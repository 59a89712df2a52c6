/*
 * Checks the link between the SDK and an EditorPeer whose address is put into the fixture's
 * engageUri. The link opens when an activity comes to the foreground and closes when the app goes
 * to the background. The data store's isOnline flag follows it. Logged events go out over it, and
 * a command coming in is answered, for example with a screenshot and view tree of the resumed
 * activity. A refused connection is only logged: the SDK stays set up with its events queued, and
 * the link is tried again at the next foreground.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import com.apptimize.stubs.EditorPeer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The editor link (stand-in peer at the engageUri setting). Message keys are hidden strings (""). */
@RunWith(RobolectricTestRunner.class)
public class EditorLinkTest {

    /**
     * The activity the tests bring to the foreground; its whole content is one TextView.
     */
    public static class LabelActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView label = new TextView(this);
            label.setText("Hello");
            setContentView(label);
        }
    }

    private static SdkFixture setUpWith(String engageUri) throws Exception {
        // Defaults the log level to INFO.
        return setUpWith(engageUri, ApptimizeOptions.LogLevel.INFO);
    }

    private static SdkFixture setUpWith(String engageUri, ApptimizeOptions.LogLevel level) throws Exception {
        SdkFixture sdk = new SdkFixture();
        sdk.engageUri = engageUri;
        sdk.options.setLogLevel(level);
        // Clearing the static tracker first makes the wait below detect this setup's tracker
        // rather than one left from an earlier test.
        Apptimize.foregroundTracker = null; // the last test's, with its Application
        sdk.setup();
        // setup returns before the foreground tracker exists, so the test waits for it before
        // starting any activity.
        assertTrue(SdkFixture.awaitTicking(() -> Apptimize.foregroundTracker != null));
        return sdk;
    }

    /** The peer's message: {"": payload} (the client wrapper's keys are hidden). */
    private static JSONObject payload(EditorPeer peer, int index) throws Exception {
        return peer.getReceivedJson().get(index).getJSONObject("");
    }

    @Test
    public void connectsInForeground_eventOut_commandIn_disconnectsInBackground() throws Exception {
        try (EditorPeer peer = new EditorPeer(); SdkFixture sdk = setUpWith(peer.getEngageUri())) {
            // No activity has been resumed yet, so there is no link and the data store is offline.
            assertFalse(Apptimize.runtime.getDataStore().isOnline());
            ActivityController<LabelActivity> activity = Robolectric.buildActivity(LabelActivity.class).setup();
            // Starting an activity makes the SDK connect; the peer must see one connection within
            // five seconds.
            assertTrue(peer.awaitConnections(1, 5000));
            assertTrue(SdkFixture.awaitTicking(() -> Apptimize.runtime.getDataStore().isOnline()));

            Apptimize.runtime.logEvent("opened");
            // One logged event produces exactly one message at the peer.
            assertTrue(SdkFixture.awaitTicking(() -> peer.getReceived().size() == 1));
            assertEquals(0, payload(peer, 0).getJSONObject("").length());

            // A command from the peer gets an answer, which raises the received count to two.
            peer.send(new JSONObject());
            assertTrue(SdkFixture.awaitTicking(() -> peer.getReceived().size() == 2));

            // Pausing and stopping the only activity sends the app to the background. That closes
            // the link and takes the data store offline.
            activity.pause().stop();
            assertTrue(SdkFixture.awaitTicking(() -> peer.openConnections() == 0));
            assertFalse(Apptimize.runtime.getDataStore().isOnline());
        }
    }

    @Test
    public void commandGetsScreenshotAndViewTreeOfTheResumedActivity() throws Exception {
        try (EditorPeer peer = new EditorPeer(); SdkFixture sdk = setUpWith(peer.getEngageUri())) {
            // visible() attaches the activity's window, so the decor view is laid out before the
            // command asks for a snapshot of it.
            LabelActivity activity = Robolectric.buildActivity(LabelActivity.class).setup().visible().get();
            assertTrue(SdkFixture.awaitTicking(() -> Apptimize.runtime.getDataStore().isOnline()));
            peer.send(new JSONObject());
            assertTrue(SdkFixture.awaitTicking(() -> peer.getReceived().size() == 1));

            JSONObject snapshot = payload(peer, 0);
            View root = activity.getWindow().getDecorView();
            assertEquals(root.getWidth(), snapshot.getInt("width"));
            // The snapshot's image is a Base64 string of JPEG bytes that must decode into a
            // bitmap.
            byte[] jpeg = Base64.decode(snapshot.getString("image"), Base64.DEFAULT);
            Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            assertNotNull(image);
            assertEquals(1, snapshot.getJSONArray("views").length());
        }
    }

    @Test
    public void refusedConnectionLeavesTheSdkRunningWithoutTheLink_andTriesAgainAtTheNextForeground() throws Exception {
        // Opening a peer and closing it at once gives an address that nothing listens on, so the
        // connection is refused.
        EditorPeer stopped = new EditorPeer();
        String address = stopped.getEngageUri();
        stopped.close();
        // the link's failure is a debug log
        try (SdkFixture sdk = setUpWith(address, ApptimizeOptions.LogLevel.DEBUG)) {
            ActivityController<LabelActivity> first = Robolectric.buildActivity(LabelActivity.class).setup();
            // The refused connection gives exactly one log line under the transport's tag, and the
            // DEBUG level lets it through.
            assertTrue(SdkFixture.awaitTicking(() -> ShadowLog.getLogsForTag(Transport.TAG).size() == 1));
            assertFalse(Apptimize.runtime.getDataStore().isOnline());
            Apptimize.runtime.logEvent("opened");
            assertTrue(Apptimize.isSetUp());
            // The event stays queued as pending because there is no link to send it over.
            assertEquals(1, Apptimize.runtime.getService().eventTracker.getPendingEvents().size());

            first.pause().stop();
            // Waits until the tracker reports the app in the background, so the next activity
            // counts as a new foreground.
            assertTrue(SdkFixture.awaitTicking(() -> !Apptimize.foregroundTracker.isRunning())); // in the background
            Robolectric.buildActivity(LabelActivity.class).setup();
            // The new foreground tries the link again, which gives a second log line.
            assertTrue(SdkFixture.awaitTicking(() -> ShadowLog.getLogsForTag(Transport.TAG).size() == 2));
        }
    }
}
