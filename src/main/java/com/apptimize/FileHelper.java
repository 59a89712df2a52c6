package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class FileHelper {

    public static final String TAG = FileHelper.class.getSimpleName();

    public static File getFilesDirectory(final Context context) {
        // Temporarily permit disk reads so StrictMode does not flag this call.
        final StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskReads();
        try {
            return context.getFilesDir();
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
    }

    /**
     * Returns the file with the given name inside the application's files directory.
     *
     * @param context the context to use to determine the filesystem
     * @param fileName the filename to look for
     * @return the file that might not exist yet
     * @see #loadResource(android.content.Context, SdkServices, String)
     * @see #loadOrCreateResource(android.content.Context, SdkServices, String)
     */
    public static File getFile(final Context context, final String fileName) {
        return new File(
                getFilesDirectory(context),
                fileName
        );
    }

    /**
     * Synchronously loads a resource from the file system
     */
    public static LoadedResource loadResource(final Context context, final SdkServices config, final String relativePath) {
        return loadResourceInternal(context, config, relativePath, false);
    }

    /**
     * Synchronously creates (or loads) a resource from the file system
     */
    public static LoadedResource loadOrCreateResource(final Context context, final SdkServices config, final String relativePath) {
        return loadResourceInternal(context, config, relativePath, true);
    }

    /**
     * Runs the resource load on the config's executor and returns its result.
     */
    private static LoadedResource loadResourceInternal(final Context context, final SdkServices config, final String relativePath, final boolean createInstances) {
        final AtomicReference<LoadedResource> result = new AtomicReference<LoadedResource>(null);
        // Temporarily permit disk writes so StrictMode does not flag this call.
        final StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            config.getExecutor().runSync(new LoadTask(context, relativePath, result, createInstances));
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
        return result.get();
    }
}
