/*
 * Static file helpers: whole-file reads, recursive emptying of a folder, stream copying and unique
 * time stamps for file names. The I/O helpers report failure by returning null or false, or by
 * doing nothing, instead of throwing. They print the stack trace of any IOException.
 */
package com.bratemex.dianzi.card.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件读写
 */
public class FileReader {

    /**
     * Last stamp handed out, in milliseconds; shared across calls and guarded by the class lock
     * that getFileNameStamp holds.
     */
    private static long lastStamp;

    /**
     * Reads the whole file; null when it cannot be read.
     */
    public static byte[] readBytes(String path) {
        if (path == null) return null;
        File file = new File(path);
        if (!file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            // Sized once from the file length before reading starts.
            byte[] buffer = new byte[(int) file.length()];
            int read = 0;
            while (read < buffer.length) {
                // read may return fewer bytes than asked, so the loop continues from the offset
                // until the buffer is full or the stream ends.
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) break;
                read += n;
            }
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes the files in dir (and its sub folders), keeping dir itself.
     */
    public static void deleteTempFiles(String dir) {
        if (dir == null) return;
        File[] files = new File(dir).listFiles();
        if (files == null) return;
        for (File file : files) {
            // Children are emptied first because File.delete removes only empty folders; a failed
            // delete is ignored.
            if (file.isDirectory()) deleteTempFiles(file.getAbsolutePath());
            file.delete();
        }
    }

    /**
     * Copies from to to; false when the copy failed.
     */
    public static boolean copyFile(String from, String to) {
        File target = new File(to);
        // Creates missing parent folders so the copy can go into a new folder; an existing target
        // is overwritten.
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A time stamp for file names, one millisecond later than the last one at least, so two files
     * saved in a row never get the same name.
     */
    public static synchronized String getFileNameStamp() {
        // If the last stamp was 1000 and the clock still reads 1000, this gives 1001; a later
        // clock, e.g. 1500, is used as is. During a burst of calls the stamp can run ahead of the
        // clock, so a name may show a slightly later time than the real one.
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(lastStamp));
    }
}
