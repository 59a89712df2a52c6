package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads one file of the app's files directory into a {@link LoadedResource}. A plain load consumes
 * the file (it is deleted once read) and gives null when there is none; a load that may create
 * keeps the file and, when there is none, gives a new empty resource stamped now.
 */
class LoadTask extends BaseTask {
    final Context context;
    final String relativePath;
    final AtomicReference<LoadedResource> result;
    final boolean createInstances;

    LoadTask(Context context, String relativePath, AtomicReference<LoadedResource> result, boolean createInstances) {
        this.context = context;
        this.relativePath = relativePath;
        this.result = result;
        this.createInstances = createInstances;
    }

    @Override
    public void run() {
        File file = FileHelper.getFile(context, relativePath);
        if (file.isFile()) {
            String text = FileUtils.readFileText(file);
            result.set(new LoadedResource(text, new Date(file.lastModified())));
            if (!createInstances) {
                file.delete();
            }
            return;
        }
        result.set(createInstances ? new LoadedResource("", new Date()) : null);
    }
}
