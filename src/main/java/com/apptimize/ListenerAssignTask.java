/*
 * Makes the owner's listener the enrollment listener, unless the controller blocks the call at
 * verbose level. The listener is registered with the runtime when one exists and is stored as
 * Apptimize.activeListener.
 */
package com.apptimize;

class ListenerAssignTask extends BaseTask
{
    private static final String verboseLogTag = decode("");

    final ListenerNotifyTask owner;

    ListenerAssignTask(ListenerNotifyTask owner)
    {
        this.owner = owner;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        // The key cycles through five values by index modulo 5; for example, index 6 uses the case
        // 1 key.
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }


    @Override
    public void run()
    {
        // A null controller never blocks; a blocked call leaves both the runtime and
        // activeListener unchanged.
        if (Apptimize.controller != null && Apptimize.controller.isCallBlocked(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, verboseLogTag))
        {
            return;
        }

        if (Apptimize.runtime != null)
        {
            Apptimize.runtime.addEnrollmentListener(owner.listener);
        }

        // This is an assignment, not an add: a later task replaces the previously active listener,
        // even when runtime is null.
        Apptimize.activeListener = owner.listener;
    }
}
