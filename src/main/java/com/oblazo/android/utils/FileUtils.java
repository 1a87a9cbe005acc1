package com.oblazo.android.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /** Name of the SDK's log file in the app's files folder. */
    private static final String LOG_FILE = "oblazo.log";

    /**
     * Moves the current log file over the one older copy kept, so a new log starts.
     *
     * @param context Context
     */
    public static void logRotation(Context context) {
        File current = new File(context.getFilesDir(), LOG_FILE);
        // With no current log nothing happens, and any existing .1 copy is kept.
        if (current.exists()) {
            File old = new File(context.getFilesDir(), LOG_FILE + ".1");
            // Only one older copy is kept: the previous .1 file is dropped before the current log
            // takes its name.
            old.delete();
            current.renameTo(old);
        }
    }
}
