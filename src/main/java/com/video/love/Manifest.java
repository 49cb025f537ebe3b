package com.video.love;

/**
 * Inside this package the simple name Manifest resolves here rather than to android.Manifest.
 */
public final class Manifest {

    public static final class permission {
        /**
         * Allows an application to write to external storage.
         */
        public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    }
}
