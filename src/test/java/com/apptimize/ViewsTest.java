/*
 * Checks that variant view changes are applied to a live Robolectric activity and taken back
 * again. Screen builds four views, and binding looks up the tracker factory's ViewBinding for a
 * view. change wraps a binding's path and a new value into a Rule. Each test first resumes one
 * screen so its views are bound and their paths can be taken. It then enrolls an experiment made
 * of those changes and resumes a fresh screen to watch them apply. resume waits for the
 * ActionRunner created by this setup, not the one left by an earlier test. The tests cover user-id
 * bucketing, a value that cannot be written, changes served from a metadata file and restored
 * after a restart, and the JSON form of bound views.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /** An app screen: "Hello", a blue image, progress 10 of 100, an unchecked "Agree" box. */
    public static class Screen extends Activity {
        TextView text;
        ImageView image;
        ProgressBar bar;
        CheckBox box;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            text = new TextView(this);
            text.setText("Hello");
            image = new ImageView(this);
            image.setImageDrawable(new ColorDrawable(Color.BLUE));
            // The horizontal style makes the bar determinate, so setProgress(10) is kept against
            // the default maximum of 100.
            bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            bar.setProgress(10);
            box = new CheckBox(this);
            box.setText("Agree");
            LinearLayout layout = new LinearLayout(this);
            // Adding the views in this order fixes the child order, and with it each view's path.
            for (View v : new View[] {text, image, bar, box}) {
                layout.addView(v);
            }
            setContentView(layout);
        }
    }

    static ViewBinding binding(View view) {
        // Apptimize.actionRunner must already be set, so this is called only after resume.
        return Apptimize.actionRunner.getTracker().getFactory().getBinding(view);
    }

    /** A variant's view change on the view's live path: property "" (hidden), value. */
    static Rule change(View view, Object value) {
        // The change targets the view's bound path, carries value as the new value, and is nested
        // in a TextNode rule.
        return new TextNode(new VariableAssignment(null, "", EntryItem.class,
                new EntryItem(binding(view).getBindings(), "", value, 1L)));
    }

    /** Starts a screen once the view layer of this setup (not a former test's) is running. */
    static Screen resume(ActionRunner former) throws InterruptedException {
        // Setup replaces the action runner, so waiting for one that differs from former keeps a
        // previous test's runner from being used.
        assertTrue(SdkFixture.await(() -> Apptimize.actionRunner != null && Apptimize.actionRunner != former));
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Idling runs the queued binding work, so the views have bindings when the screen is
        // returned.
        SdkFixture.idle();
        return screen;
    }

    @Test
    public void resumedScreenShowsTheVariantsValues_andItsOwnAgainWhenTheUserLeavesTheVariant() throws Exception {
        // The runner is captured before setup so resume can tell the new one apart.
        ActionRunner former = Apptimize.actionRunner;
        try (SdkFixture sdk = new SdkFixture().setup()) {
            Apptimize.runtime.setUserId("carol");   // bucket 293 of experiment 5: inside [0,500)
            Screen first = resume(former);          // bound once to take the views' paths
            // The audience [[0,500]] admits buckets 0 to 499. The image, bar and box changes sit
            // inside a ViewNode to show that nested rules apply as well.
            SdkFixture.enroll(new ResponseParser(1, Arrays.<Rule>asList(new Enrollment(5L, 51L, 1, "Views", "new",
                    "views", "new_v", null, Arrays.asList(
                            ExperimentConfig.withAudience(AudienceConditions.fromJson(new JSONArray("[[0,500]]"))),
                            change(first.text, "Changed"),
                            new ViewNode(Arrays.asList(change(first.image, DrawableWrappers.wrap(new ColorDrawable(Color.RED))),
                                    change(first.bar, 80), change(first.box, "Sure"))))))));

            // A screen created after enrollment is bound with the variant's changes in force.
            Screen screen = resume(former);
            assertTrue(SdkFixture.await(() -> "Changed".contentEquals(screen.text.getText())));
            // The image now shows the red drawable supplied through DrawableWrappers.
            assertEquals(Color.RED, ((ColorDrawable) screen.image.getDrawable()).getColor());
            assertEquals("Sure", screen.box.getText().toString());   // property "" is a CheckBox's first: its text
            // Stopped by the hidden names: ProgressBar's and CompoundButton's properties look their methods up by
            // an empty name ("get"/"set"), so progress, max, indeterminate and checked cannot change.
            assertEquals(10, screen.bar.getProgress());

            Apptimize.runtime.setUserId("alice");   // bucket 906: outside the variant
            // Leaving the variant restores the originals on the same screen without building it
            // again.
            assertTrue(SdkFixture.await(() -> "Hello".contentEquals(screen.text.getText())));
            assertEquals(Color.BLUE, ((ColorDrawable) screen.image.getDrawable()).getColor());
            assertEquals("Agree", screen.box.getText().toString());
        }
    }

    /** Experiment 5, one variant for every bucket, with the given view changes. */
    static ResponseParser everyone(int revision, Rule... changes) throws Exception {
        // A mutable copy lets the audience rule be put ahead of the changes, as in the inline
        // enrollment above.
        java.util.List<Rule> rules = new java.util.ArrayList<>(Arrays.asList(changes));
        // [[0,1000]] covers every bucket, so no user id is needed.
        rules.add(0, ExperimentConfig.withAudience(AudienceConditions.fromJson(new JSONArray("[[0,1000]]"))));
        return new ResponseParser(revision, Arrays.<Rule>asList(new Enrollment(5L, 51L, 1, "Views", "new", "views", "new_v", null, rules)));
    }

    @Test
    public void aChangeThatCannotBeWrittenPutsBackTheOriginal_theOtherChangeStillApplies() throws Exception {
        ActionRunner former = Apptimize.actionRunner;
        try (SdkFixture sdk = new SdkFixture().setup()) {
            Screen first = resume(former);
            SdkFixture.enroll(everyone(1, change(first.text, "Changed"), change(first.box, "Sure")));
            Screen screen = resume(former);
            assertTrue(SdkFixture.await(() -> "Changed".contentEquals(screen.text.getText())));

            // The second enrollment has a later revision and replaces the first. The text cannot
            // take 42, so it goes back to "Hello", while the box still changes to "Yes".
            SdkFixture.enroll(everyone(2, change(first.text, 42), change(first.box, "Yes")));   // 42 is no text
            assertTrue(SdkFixture.await(() -> "Yes".contentEquals(screen.box.getText())
                    && "Hello".contentEquals(screen.text.getText())));
        }
    }

    /** The served text, box and image changes of views.json: the image's value "not an image" cannot be written. */
    private static boolean showsServedChanges(Screen screen) {
        // The image must stay BLUE, its original, because the served value cannot be written.
        return "From file".contentEquals(screen.text.getText()) && "Sure from file".contentEquals(screen.box.getText())
                && ((ColorDrawable) screen.image.getDrawable()).getColor() == Color.BLUE;
    }

    @Test
    public void servedViewChangesShowOnTheScreen_andAgainAfterARestartFromTheStoredStateAlone() throws Exception {
        // The server is told which file to serve before setup, so the first metadata fetch finds
        // it.
        try (SdkFixture sdk = new SdkFixture().serve("/metadata/views.json")) {
            ActionRunner former = Apptimize.actionRunner;
            sdk.setup();
            // One test info means the served metadata has been loaded.
            assertTrue(SdkFixture.await(() -> Apptimize.runtime.getTestInfos().size() == 1));
            Screen screen = resume(former);
            assertTrue(SdkFixture.await(() -> showsServedChanges(screen)));

            // Shutting down, idling and stopping the server means the second setup cannot fetch
            // metadata and must rely on what was stored.
            Apptimize.shutdown();
            SdkFixture.idle();
            sdk.server.stop();
            // The runner is captured again so resume waits for the runner of the second setup.
            former = Apptimize.actionRunner;
            sdk.setup();
            Screen again = resume(former);
            assertTrue(SdkFixture.await(() -> showsServedChanges(again)));
        }
    }

    @Test
    public void toJsonDescribesTheBoundTreeOnTheUiQueue() throws Exception {
        ActionRunner former = Apptimize.actionRunner;
        try (SdkFixture sdk = new SdkFixture().setup()) {
            Screen screen = resume(former);
            AtomicReference<JSONObject[]> json = new AtomicReference<>();
            // toJson runs as a task on the tracker's scheduler, and the AtomicReference passes the
            // result back to the test thread.
            Apptimize.actionRunner.getTracker().getScheduler().runLater(new BaseTask() {
                @Override
                public void run() {
                    try {
                        json.set(new JSONObject[] {binding(screen.getWindow().getDecorView()).toJson(),
                                binding(screen.text).toJson(), binding(screen.bar).toJson(), binding(screen.box).toJson()});
                    } catch (Exception e) {
                        // run() cannot throw checked exceptions, so JSON errors are rethrown
                        // unchecked.
                        throw new IllegalStateException(e);
                    }
                }
            });
            assertTrue(SdkFixture.await(() -> json.get() != null));
            // Every key is hidden (""), so each field overwrites the last and only the property list is left:
            // position, class, path and the children array are stopped by the empty keys.
            for (JSONObject view : json.get()) {
                assertEquals(1, view.length());
            }
            // The decor view's property list is empty, while the views below have one entry per
            // property.
            assertEquals(0, json.get()[0].getJSONArray("").length());
            assertEquals("text", 1, json.get()[1].getJSONArray("").length());
            assertEquals("progress, max, indeterminate", 3, json.get()[2].getJSONArray("").length());
            assertEquals("text, checked", 2, json.get()[3].getJSONArray("").length());
        }
    }
}
