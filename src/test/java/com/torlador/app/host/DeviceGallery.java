package com.torlador.app.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's gallery, which Robolectric lacks: the media store's provider (authority "media"), whose
 * rows are pictures in the device's Pictures folder (_data: the file's path), and, as its shadow
 * DeviceGallery.Media, MediaStore.Images.Media.insertImage of a picture file: a device copies a file
 * that decodes as an image into the gallery and answers its content URI (null for one that doesn't).
 * Robolectric's own insertImage decodes the file through a native file-descriptor route that fails in
 * the app's process. AppHost.device registers the provider; robolectric.properties the shadow.
 */
public class DeviceGallery extends ContentProvider {
    private static final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private static long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (rows) {
            ContentValues row = new ContentValues(values);
            row.put(MediaStore.MediaColumns._ID, ++lastId);
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            row.put(MediaStore.MediaColumns.DATA, new File(pictures, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
            rows.put(lastId, row);
            return ContentUris.withAppendedId(uri, lastId);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        synchronized (rows) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows.values()) {
                if (uri.getLastPathSegment().matches("\\d+") && ContentUris.parseId(uri) != row.getAsLong(MediaStore.MediaColumns._ID)) continue;
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Implements(MediaStore.Images.Media.class)
    public static class Media {
        @Implementation
        protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) throws java.io.FileNotFoundException {
            File source = new File(imagePath);
            if (!source.exists()) throw new java.io.FileNotFoundException(imagePath);
            if (BitmapFactory.decodeFile(imagePath) == null) return null;
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            Uri url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (Cursor row = cr.query(url, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                row.moveToFirst();
                File copy = new File(row.getString(0));
                copy.getParentFile().mkdirs();
                Files.copy(source.toPath(), copy.toPath());
            } catch (java.io.IOException e) {
                return null;
            }
            return url.toString();
        }
    }
}
