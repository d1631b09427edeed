/*
 * Stores objects with Java serialization in app-private files named by the caller, and turns a
 * picked uri into a local file path. readFile turns every failure into null, while saveFile lets
 * IO errors reach the caller, so a failed write can be handled but a corrupt file simply reads as
 * absent.
 */
package com.brivotor.manager.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Serialized objects kept as getFilesDir()/name.
 */
public class FileUtil {

    /**
     * Null when the file is missing or unreadable.
     */
    public static Object readFile(Context context, String name) {
        // openFileInput takes a bare name inside getFilesDir(), so name must hold no path
        // separator.
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(name))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveFile(Context context, String name, Object obj) throws IOException {
        // MODE_PRIVATE truncates an existing file, so each save replaces the object stored before
        // under that name.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE))) {
            out.writeObject(obj);
        }
    }

    /**
     * A file uri gives its path; content is copied to the cache dir under its display name.
     */
    public static String getFilePathFromUri(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // getName keeps only the last segment of the display name, so the copy lands directly in
        // the cache dir; a later uri with the same display name overwrites the earlier copy.
        File file = new File(context.getCacheDir(), TextUtils.isEmpty(name) ? "image.jpg" : new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return file.getPath();
    }
}
