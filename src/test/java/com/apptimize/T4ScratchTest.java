package com.apptimize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class T4ScratchTest {
    @Test
    public void scratch() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            SdkFixture.enroll(SdkFixture.twoVariants());
            ExperimentManager2 em = Apptimize.runtime.getService();
            System.out.println("T4: uri=" + em.uploader.getResultUri() + " state=" + em.getCurrentExperimentState() + " pending=" + em.eventTracker.getPendingEvents().size());
            Apptimize.runtime.logEvent("tap");
            try { em.uploadPendingData(); System.out.println("T4: upload ok " + sdk.server.getUploads().size()); } catch (Throwable t) { t.printStackTrace(System.out); }
            System.out.println("T4: waiting=" + em.uploader.component.getWaiting(em.uploader.getResultUri()));
            for (com.apptimize.stubs.ExperimentServer.Upload u : sdk.server.getUploads()) System.out.println("T4: " + u.path + " " + u.bodyAsString());
        }
    }
}
