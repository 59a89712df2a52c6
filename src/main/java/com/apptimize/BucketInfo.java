package com.apptimize;

/**
 * The bucket index of the user for the experiment being walked, 0 <= index < EnrollmentEngine.BUCKET_COUNT.
 */
class BucketInfo {
    Integer index;

    BucketInfo(Integer index) {
        this.index = index;
    }
}
