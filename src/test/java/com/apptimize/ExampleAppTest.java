/*
 * Runs an example activity end to end against the fixture's HTTP server, which serves a metadata
 * file. onCreate sets the SDK up and waits for the metadata, then runs the code block of the
 * enrolled variant and reads the greeting variable into a label. The test checks which block ran,
 * what the label shows and that the server saw the key's request.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: an app's activity that sets the SDK up, runs the enrolled variant's code block, shows its
 * variable, logs an event.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleAppTest {

    public static class ExampleActivity extends Activity {
        /**
         * Hello is the default; the test expects the label to read "Hello from" plus the name of
         * the variant that ran.
         */
        static final ApptimizeVar<String> GREETING = ApptimizeVar.createString("greeting", "Hello");
        TextView label;
        String ranBlock;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // waits up to two seconds for the metadata
            Apptimize.setup(this, "KEY1", new ApptimizeOptions().setUpdateMetaDataTimeout(2000L), new Properties());
            // runTest calls the method named after the enrolled variant, and each method records
            // its name in ranBlock.
            Apptimize.runtime.runTest("checkout-button", new ApptimizeTest() {
                @Override
                public void baseline() {
                    ranBlock = "baseline";
                }

                public void green() {
                    ranBlock = "green";
                }

                public void blue() {
                    ranBlock = "blue";
                }
            });
            label = new TextView(this);
            // Read after runTest, so the label reflects the same enrollment as the block that ran.
            label.setText(Apptimize.runtime.getVariable(GREETING));
            setContentView(label);
            Apptimize.runtime.logEvent("opened");
        }
    }

    @Test
    public void exampleAppRunsAgainstTheStandInServer() throws Exception {
        // the server serves the example's metadata: one experiment, variants "green" and "blue"
        try (SdkFixture sdk = new SdkFixture().serve("/metadata/example.json")) {
            // Points the SDK's server and results addresses at the fixture server. This happens
            // before the activity is built because setup runs inside onCreate.
            Apptimize.clientSettingsOverride = new ClientSettings(sdk.server.getBaseUrl(), sdk.server.getBaseUrl() + "results",
                    null, 3000L, 3000L, null, false);
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            // Either variant may be chosen by the bucket, so both are accepted, while baseline
            // fails.
            assertTrue(activity.ranBlock, activity.ranBlock.equals("green") || activity.ranBlock.equals("blue"));
            assertEquals("Hello from " + activity.ranBlock, activity.label.getText().toString());
            // Polls because the request for KEY1 may reach the server after onCreate returns.
            assertTrue(SdkFixture.await(() -> sdk.server.getRequests().contains("/KEY1")));
        }
    }
}
