package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

class CacheCleanupRunnable extends BaseTask {
    final DiskCache cache;
    final Set neededUris;

    CacheCleanupRunnable(DiskCache diskCache, Set set) {
        this.cache = diskCache;
        this.neededUris = set;
    }

    @Override
    public void run() {
        boolean flowFlag = Flags.flowFlag;
        HashSet hashSet = new HashSet();
        for (URI uri : (Set<URI>) this.neededUris) {
            hashSet.add(this.cache.fileNameFor(uri));
            if (flowFlag) {
                break;
            }
        }
        StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            File[] listFiles = DiskCache.getCacheDir(this.cache.context).listFiles();
            int length = listFiles.length;
            int i = 0;
            while (true) {
                if (i < length) {
                    File file = listFiles[i];
                    if (!hashSet.contains(file.getName())) {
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
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }
}
