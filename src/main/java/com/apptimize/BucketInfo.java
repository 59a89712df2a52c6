package com.apptimize;

/**
 * The bucket index of the user for the experiment being walked, 0 <= index < ConfigCache.BUCKET_COUNT.
 */
class BucketInfo {
    Integer index;

    BucketInfo(Integer index) {
        this.index = index;
    }
}
