/*
 * Registers the experiments-processed listener carried by a ListenerDispatchTask in two places:
 * with the runtime when one exists, and in the Apptimize-wide listener collection. Nothing is
 * registered when the controller reports the call as blocked at verbose level.
 */
package com.apptimize;

class ExperimentsListenerNotifier extends BaseTask
{
    private static final String verboseLogTag = decode("");

    final ListenerDispatchTask dispatchTask;

    ExperimentsListenerNotifier(ListenerDispatchTask dispatchTask)
    {
        this.dispatchTask = dispatchTask;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        // The key cycles through five values by index modulo 5, so index 7 uses the case 2 key and
        // index 10 starts again at case 0.
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run()
    {
        // A blocked call returns before either registration, so the listener is added nowhere. A
        // null controller never blocks.
        if (Apptimize.controller != null && Apptimize.controller.isCallBlocked(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, verboseLogTag)) return;

        if (Apptimize.runtime != null)
        {
            Apptimize.runtime.addExperimentsProcessedListener(dispatchTask.listener);
        }

        // This add happens even when runtime is null, so the listener is still kept when no
        // runtime exists yet.
        Apptimize.experimentsProcessedListeners.add(dispatchTask.listener);
    }
}
