/*
 * Deletes files in the disk cache directory whose names are not among the cache file names derived
 * from the given URIs. Each needed URI is first mapped through fileNameFor into a name set, and
 * then the directory listing is scanned against that set.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

class CacheCleanupRunnable extends BaseTask {
    final DiskCache cache;
    final Set neededUris;

    CacheCleanupRunnable(DiskCache cache, Set neededUris) {
        this.cache = cache;
        this.neededUris = neededUris;
    }

    @Override
    public void run() {
        // The flag is read once into a local, so both loops see the same value for the whole run.
        boolean flowFlag = Flags.flowFlag;
        HashSet neededNames = new HashSet();
        for (URI uri : (Set<URI>) this.neededUris) {
            neededNames.add(this.cache.fileNameFor(uri));
            if (flowFlag) {
                break;
            }
        }
        // allowThreadDiskWrites relaxes StrictMode for the listing and the deletes; the finally
        // block restores the earlier policy even if the scan throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            File[] files = DiskCache.getCacheDir(this.cache.context).listFiles();
            int length = files.length;
            int i = 0;
            while (true) {
                if (i < length) {
                    File file = files[i];
                    if (!neededNames.contains(file.getName())) {
                        // The boolean result of delete is ignored, so a file that cannot be
                        // removed stays in place without any error.
                        file.delete();
                    }
                    i++;
                    if (flowFlag) {
                        break;
                    }
                } else {
                    return;
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
