/*
 * Logs each enrollment and experiment-config visit under EnrollmentEngine.TAG, depending on three
 * collaborators. config being disabled or silent suppresses the ordinary messages. An active
 * sampler adds a warning and a sampling message. The flagger's value adds a third message. The
 * collaborators are not passed to a constructor: they are set afterwards through the static
 * setters, and both overridden visits read config and must run after those setters. Both overrides
 * always return true, so visiting is never stopped here.
 */
package com.apptimize;

class LogVisitor extends DefaultVisitor {

    /**
     * These are null until setConfig, setSampler and setFlagger assign them.
     */
    private ConfigState config;
    private SamplingTracker sampler;
    private FlagCheck flagger;
    private static final String[] messages;
    static {
        // strings are stored XOR-masked with a five-value key
        String[] encoded = { "", "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 68;
                        break;
                    case 1:
                        key = 108;
                        break;
                    case 2:
                        key = 52;
                        break;
                    case 3:
                        key = 94;
                        break;
                    default:
                        key = 9;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        messages = decoded;
    }

    private LogVisitor() {
    }

    @Override
    public boolean visitEnrollment(Enrollment enrollment) {
        // The name-and-label message, and the warning about an active sampler, only appear when
        // config is neither disabled nor silent.
        if (!this.config.isDisabled() && !this.config.isSilent()) {
            ApptimizeLogger.logVerboseForced(EnrollmentEngine.TAG, messages[4] + enrollment.getName() + messages[5] + enrollment.getLabel());
            if (this.sampler.isActive()) {
                ApptimizeLogger.logWarningForced(EnrollmentEngine.TAG, messages[1]);
            }
        }
        // This block runs whether or not the previous one logged. When RuntimeFlags.mode is 0,
        // returning here skips the flagger message, so that message only follows when the sampler
        // is inactive or mode is nonzero.
        if (this.sampler.isActive()) {
            ApptimizeLogger.logVerboseForced(EnrollmentEngine.TAG, messages[3] + enrollment.getLabel() + messages[6] + enrollment.getName());
            if (RuntimeFlags.mode == 0) {
                return true;
            }
        }
        if (this.flagger.getValue().booleanValue()) {
            ApptimizeLogger.logVerboseForced(EnrollmentEngine.TAG, messages[2] + enrollment.getLabel() + messages[0] + enrollment.getName());
        }
        return true;
    }

    @Override
    public boolean visitExperimentConfig(ExperimentConfig experimentConfig) {
        if (!this.config.isDisabled() && !this.config.isSilent()) {
            // Only this fixed message is logged. The config argument is never read.
            ApptimizeLogger.logVerboseForced(EnrollmentEngine.TAG, messages[7]);
        }
        return true;
    }

    /**
     * The marker argument is ignored. This constructor only delegates to the private one, and it
     * is the only way to create an instance from outside the class.
     */
    LogVisitor(AccessMarker marker) {
        this();
    }

    /**
     * Each setter stores its value on the given visitor and returns that same value.
     */
    static ConfigState setConfig(LogVisitor visitor, ConfigState config) {
        visitor.config = config;
        return config;
    }

    static SamplingTracker setSampler(LogVisitor visitor, SamplingTracker sampler) {
        visitor.sampler = sampler;
        return sampler;
    }

    static FlagCheck setFlagger(LogVisitor visitor, FlagCheck flagger) {
        visitor.flagger = flagger;
        return flagger;
    }
}
