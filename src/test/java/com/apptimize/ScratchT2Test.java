package com.apptimize;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class ScratchT2Test {
    @Test public void t() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            EnrollmentTest.enrollGoldUser();
            String stored = sdk.app.getSharedPreferences(StateStore.class.getName(), 0).getAll().toString();
            System.out.println("T2STORED " + stored);
            java.lang.reflect.Field f = StateStore.class.getDeclaredField("PARSED"); f.setAccessible(true);
            ((java.util.Map) f.get(null)).clear();
            ExperimentState st = new StateStore(sdk.app, Apptimize.core).getState();
            System.out.println("T2STATE " + st + " " + (st == null ? null : st.getPayload()));
            if (st != null) { ResponseParser p = (ResponseParser) st.getPayload(); System.out.println("T2EXP " + p.getExperiments().size() + " " + p.getRevision()); }
        }
    }
}
