/*
 * Tries the cheap answers first and copies only when they fail. The query either finds a readable
 * path in the data column or supplies the file name for the cache copy. Query errors are ignored
 * and lead to the copy, while copy errors give null.
 */
package com.taldeza.dv.activitys.feedback;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uri of a file picked for a feedback upload into a file path: file Uris give their path,
 * content Uris their _data column, or else a copy of the content in the app's cache.
 */
public class UserFeedBackFileUtils {

    /** Returns null when the Uri cannot be read. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        // Used when the provider gives no display name, so every such upload overwrites the same
        // cache file.
        String name = "feedback_upload";
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The column's path is returned only when that file can be read. A path that is
                // listed but unreadable still leads to the copy.
                if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).canRead()) {
                    return cursor.getString(data);
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0 && cursor.getString(display) != null) {
                    // getName keeps only the last segment, so a display name such as a/b.jpg is
                    // written as b.jpg directly inside the cache directory.
                    name = new File(cursor.getString(display)).getName();
                }
            }
        } catch (Exception e) {
            // Fall through to copying the content.
        }
        File out = new File(context.getCacheDir(), name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop. The output stream
            // overwrites any earlier cache file with the same name.
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
