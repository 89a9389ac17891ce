package com.dratavia.kidreading.basic.utils;

import android.content.Context;

import com.dratavia.kidreading.basic.base.BaseApplication;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /** Root of everything recorded; clearing it also removes the audio dir inside it. */
    public static File getAppRecordDir() {
        Context context = BaseApplication.getContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "record");
        dir.mkdirs();
        return dir;
    }

    /** Recorded audio files, inside getAppRecordDir(). */
    public static File getAudioDir() {
        File dir = new File(getAppRecordDir(), "audio");
        dir.mkdirs();
        return dir;
    }

    /** Deletes path and everything under it; a missing path is ignored. */
    public static void deleteDir(String path) {
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
