package com.apptimize;

/**
 * Bucket State Stack.
 * Tracks whether the current bucket falls within the audience ranges of the enclosing experiment configs.
 */
class BucketStateStack extends StateStack<ExperimentConfig, Boolean> {

    private BucketInfo bucket;

    /**
     * Constructor instantiates the super class with ExperimentConfig and Boolean.
     */
    public BucketStateStack() {
        super(ExperimentConfig.class, true);
    }

    @Override
    protected Boolean transform(ExperimentConfig experimentConfig) {
        int flag = RuntimeFlags.mode;
        boolean applicable = peek();
        Iterable<IntRange> segments = experimentConfig.getAudience().getRanges();
        for (IntRange segment : segments) {
            if (applicable && bucket.index.intValue() >= segment.getLower() &&
                    bucket.index.intValue() < segment.getUpper()) {
                return true;
            }
            if (flag != 0) {
                break;
            }
        }

        return false;
    }

    static BucketInfo setBucket(BucketStateStack stack, BucketInfo bucket) {
        stack.bucket = bucket;
        return bucket;
    }
}
