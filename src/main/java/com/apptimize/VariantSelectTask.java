/*
 * Adds the owner's variant id as an enrollment id on the runtime's service, unless the controller
 * blocks the call at verbose level. When there is no runtime, it logs a forced warning and adds
 * nothing.
 */
package com.apptimize;

class VariantSelectTask extends BaseTask
{
    private static final String[] logMessages =
            {
                    decode(""),
                    decode("")
            };

    final ForcedVariant owner;

    VariantSelectTask(ForcedVariant owner)
    {
        this.owner = owner;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        // The key cycles through five values by index modulo 5; for example, index 8 uses the case
        // 3 key.
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run()
    {
        // logMessages[1] is the message passed to isCallBlocked. A null controller never blocks,
        // and a blocked call skips both the warning and the add.
        if (Apptimize.controller != null && Apptimize.controller.isCallBlocked(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, logMessages[1]))
        {
            return;
        }

        // Unlike the listener tasks, nothing is stored for later when the runtime is missing, so
        // the variant id is dropped after the warning.
        if (Apptimize.runtime == null)
        {
            ApptimizeLogger.logWarningForced(Apptimize.logTag, logMessages[0]);
            return;
        }

        // Requires runtime.getService() to be non-null, because its result is used without a
        // check.
        Apptimize.runtime.getService().addEnrollmentId(owner.variantId);
    }
}
