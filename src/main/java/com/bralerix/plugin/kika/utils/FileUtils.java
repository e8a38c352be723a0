/*
 * Reads and writes UTF-8 text in the app's cache directory and reads text from assets, with both
 * reads going through readString. IO failures are swallowed: a failed write only prints the stack
 * trace and a failed read returns null, so callers must treat null as a missing or unreadable
 * file.
 */
package com.bralerix.plugin.kika.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static void writeStringToFileCache(Context context, String fileName, String content) {
        // Try-with-resources closes the stream even when write fails; an existing file is
        // overwritten, not appended to.
        try (OutputStream out = new FileOutputStream(new File(context.getCacheDir(), fileName))) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readStringFromFileCache(Context context, String fileName) {
        try {
            return readString(new FileInputStream(new File(context.getCacheDir(), fileName)));
        } catch (IOException e) {
            return null;
        }
    }

    public static String getStringFromAssetFile(Context context, String fileName) {
        try {
            return readString(context.getAssets().open(fileName));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Closes the stream it is given in every case; bytes are gathered in 4096-byte chunks and
     * decoded as UTF-8 only at the end, so a multibyte character split across two chunks still
     * decodes correctly.
     */
    private static String readString(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
