/*
 * Robolectric test that a custom attribute moves enrollment between audience-targeted tests, that
 * setting a user id drops custom attributes and enrollments, and that the user id is still
 * reported after the SDK is shut down and set up again.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttributesTest {

    @Test
    public void attributeAnAudienceTestsChangesTheEnrollment_userIdResetsUserScopesAndSurvivesARestart() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            ApptimizeRuntime runtime = Apptimize.runtime;
            SdkFixture.enroll(EnrollmentTest.payload());  // "gold" for plan gold, "silver" for plan silver
            assertTrue(runtime.getTestInfos().isEmpty());
            runtime.setAttribute(AttributeScope.CUSTOM, "plan", "gold");
            // Setting the attribute alone makes the runtime enroll in the matching test.
            assertEquals(Collections.singleton("gold"), runtime.getTestInfos().keySet());
            assertEquals(Collections.singletonMap("plan", "gold"), runtime.getAttributes(AttributeScope.CUSTOM));
            // Changing the value moves enrollment from the gold test to the silver one.
            runtime.setAttribute(AttributeScope.CUSTOM, "plan", "silver");
            assertEquals(Collections.singleton("silver"), runtime.getTestInfos().keySet());
            // Clearing the scope removes the attribute and with it the enrollment it caused.
            runtime.clearAttribute(AttributeScope.CUSTOM);
            assertTrue(runtime.getAttributes(AttributeScope.CUSTOM).isEmpty());
            assertTrue(runtime.getTestInfos().isEmpty());

            runtime.setAttribute(AttributeScope.CUSTOM, "plan", "gold");
            assertNotNull(runtime.getDeviceId());
            // The session id follows the user id, and the plan attribute set just before must be
            // gone.
            runtime.setUserId("user-1");
            assertEquals("user-1", runtime.getSessionId());
            assertTrue("a new user starts without the custom attributes", runtime.getAttributes(AttributeScope.CUSTOM).isEmpty());
            assertTrue(runtime.getTestInfos().isEmpty());

            // Shutdown, then letting queued work finish, then setup builds a new runtime, which
            // must still report the same user id.
            Apptimize.shutdown();
            SdkFixture.idle();
            sdk.setup();
            assertTrue(Apptimize.runtime != runtime);
            assertEquals("user-1", Apptimize.runtime.getSessionId());
        }
    }
}
