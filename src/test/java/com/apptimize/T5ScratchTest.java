package com.apptimize;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class T5ScratchTest {
    @Test public void t() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            System.out.println("T5 runner=" + Apptimize.actionRunner);
            ViewsTest.Screen s = ViewsTest.resume();
            ActivityTracker t = Apptimize.actionRunner.getTracker();
            System.out.println("T5 roots=" + t.getListeners().size() + " decor=" + ViewsTest.binding(s.getWindow().getDecorView()) + " current=" + t.getScheduler());
            SdkFixture.await(() -> ViewsTest.binding(s.text) != null);
            System.out.println("T5 later text=" + ViewsTest.binding(s.text)+ " roots=" + t.getListeners().size());
        }
    }
}
