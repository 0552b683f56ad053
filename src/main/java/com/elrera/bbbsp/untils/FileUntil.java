package com.elrera.bbbsp.untils;

import android.content.Context;

import java.io.File;

public class FileUntil {

    /**
     * A file of the given name in the app's cache folder, used as the crop output before upload.
     */
    public static File getUploadTempImageFile(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }
}
