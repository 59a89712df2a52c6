/*
 * Optionally blocks the calling thread until Apptimize.metadataLatch counts down or a timeout
 * passes, then logs whether metadata is still pending. It records how long it took since the start
 * time supplied at construction. The startup config decides whether to wait, and the owner's
 * options supply the timeout. The flow flag decides whether metadata still pending after a wait is
 * also logged verbosely.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

class MetadataWaitTask extends BaseTask
{
    private static final String[] metadataWaitMessages =
            {
                    decode(""),
                    decode(""),
                    decode(""),
                    decode(""),
                    decode(""),
                    decode(""),
                    decode(""),
                    decode(""),
                    decode(""),
                    decode("")
            };

    /**
     * Uses the same clock as System.currentTimeMillis, since the elapsed time at the end subtracts
     * it from that value.
     */
    final long waitForMetadataStart;
    final MetadataOwner owner;

    MetadataWaitTask(MetadataOwner owner, long waitForMetadataStart)
    {
        this.owner = owner;
        this.waitForMetadataStart = waitForMetadataStart;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        // The key cycles through five values by index modulo 5, so index 4 uses the default key.
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run()
    {
        // Read once so that every branch below sees one value, even if the static flag changes
        // during the wait.
        boolean flowFlag = Apptimize.flowFlag;
        // the pending-metadata check runs when not waiting, or after a still pending wait when the flow flag is set
        boolean checkPendingMetadata = true;
        if (Apptimize.core.getStartupConfig().shouldWaitForMetadata()) {
            try {
                Long timeoutMilliseconds = this.owner.options.getUpdateMetaDataTimeout();
                // A null timeout skips the await entirely and only logs a debug message. The
                // pending check after this block still runs.
                if (timeoutMilliseconds != null) {
                    // Out-of-range timeouts are clamped to 5000 ms: 0, -1 and 8000 each become
                    // 5000, while 3000 is used as is.
                    if (timeoutMilliseconds <= 0 || timeoutMilliseconds > 5000) {
                        ApptimizeLogger.logInfoForced(Apptimize.logTag, metadataWaitMessages[3] + timeoutMilliseconds + metadataWaitMessages[8] + 5000 + "");
                        timeoutMilliseconds = 5000L;
                    }

                    ApptimizeLogger.logDebug(Apptimize.logTag, metadataWaitMessages[4] + timeoutMilliseconds + metadataWaitMessages[1] + System.currentTimeMillis());
                    // The boolean returned by await is ignored; whether the latch reached zero is
                    // checked again below through getCount.
                    Apptimize.metadataLatch.await(timeoutMilliseconds, TimeUnit.MILLISECONDS);
                    ApptimizeLogger.logDebug(Apptimize.logTag, metadataWaitMessages[5] + System.currentTimeMillis());
                    if (flowFlag) {
                        ApptimizeLogger.logDebug(Apptimize.logTag, metadataWaitMessages[2]);
                    }
                } else {
                    ApptimizeLogger.logDebug(Apptimize.logTag, metadataWaitMessages[2]);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt status that await cleared so callers can still see it.
                // Execution then falls through to the pending check.
                Thread.currentThread().interrupt();
                ApptimizeLogger.logWarningForcedWithThrowable(Apptimize.logTag, metadataWaitMessages[7], e);
            }

            checkPendingMetadata = false;
            // A count above zero means the wait ended by timeout or interruption, or that no await
            // happened because the timeout was null.
            if (Apptimize.metadataLatch.getCount() > 0) {
                ApptimizeLogger.logWarningForced(Apptimize.logTag, owner.reason.getMessage());
                checkPendingMetadata = flowFlag;
            }
        }
        // A null timeout suppresses this verbose message in both the waiting and the non-waiting
        // path.
        if (checkPendingMetadata && this.owner.options.getUpdateMetaDataTimeout() != null && Apptimize.metadataLatch.getCount() > 0) {
            ApptimizeLogger.logVerboseForced(Apptimize.logTag, metadataWaitMessages[6]);
        }
        long doneWaitingTime = System.currentTimeMillis();
        // Elapsed time runs from the supplied start to now, so it includes any delay before this
        // task ran, not only the await.
        DebugLog.record(metadataWaitMessages[9] + (doneWaitingTime - waitForMetadataStart) + metadataWaitMessages[0]);
    }
}
