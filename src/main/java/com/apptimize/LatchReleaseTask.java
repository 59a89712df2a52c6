/*
 * Releases a waiting thread by counting down a latch.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class LatchReleaseTask extends BaseTask {
    final ServiceHub serviceHub;
    final CountDownLatch latch;

    LatchReleaseTask(ServiceHub serviceHub, CountDownLatch latch) {
        this.serviceHub = serviceHub;
        this.latch = latch;
    }

    @Override
    public void run() {
        // The countdown happens while holding the hub's lock, so it cannot interleave with other
        // code synchronized on that same lock.
        synchronized (ServiceHub.getLock(this.serviceHub)) {
            this.latch.countDown();
        }
    }
}
