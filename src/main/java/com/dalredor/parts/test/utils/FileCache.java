package com.dalredor.parts.test.utils;

import android.content.Context;

import java.io.File;

/**
 * Files (the downloaded illustrations, named "<illustration id>.png") kept in the app's cache
 * folder.
 */
public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = context.getCacheDir();
    }

    /**
     * The file called name in the cache folder; it may not exist yet.
     */
    public File getFile(String name) {
        return new File(cacheDir, name);
    }

    /**
     * Deletes every file directly in the cache folder. Sub folders, such as the ones the image and
     * HTTP libraries keep there, are left alone.
     */
    public void clear() {
        for (File f : cacheDir.listFiles()) {
            if (f.isFile())
                f.delete();
        }
    }
}
