package com.sylelor;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** File copies and deletes for the share and picker helpers. */
public class GSFileUtility {
    /** Copies src over dst. */
    public static void copy(File src, File dst) throws IOException {
        copy(new FileInputStream(src), dst);
    }

    /** Copies in over dst and closes in. */
    public static void copy(InputStream in, File dst) throws IOException {
        try (InputStream i = in) {
            Files.copy(i, dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Deletes the file a file:// uri names. */
    public static boolean deleteFileByUri(Uri uri) {
        return new File(uri.getPath()).delete();
    }
}
