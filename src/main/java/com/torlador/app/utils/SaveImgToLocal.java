/*
 * save runs the whole job on a new background thread, and every call to save starts its own
 * thread. download fetches and decodes the image, and saveToPhotos writes it as a JPEG file and
 * registers it with the gallery. The result toast is then posted back to the main thread through
 * mainHandler.
 */
package com.torlador.app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads an image on a worker thread, saves it as a JPEG and adds it to the gallery. */
public class SaveImgToLocal {
    private final Context context;
    private final String imageUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SaveImgToLocal(Context context, String imageUrl) {
        // Keeps the application context when there is one, so a background save does not hold on
        // to the calling screen.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.imageUrl = imageUrl;
    }

    public void save() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = download(imageUrl);
                final boolean ok = bitmap != null && saveToPhotos(bitmap);
                // The toast runs on the main thread through this post; a failure in either step
                // shows the same failure text.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        T.showToast(ok ? "图片保存成功,请前往相册查看" : "图片保存失败");
                    }
                });
            }
        }).start();
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.connect();
            InputStream in = conn.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, and save reports that as a
                // failure.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            // Network errors and bad URLs, including a non-HTTP URL that fails the cast, all end
            // in null.
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private boolean saveToPhotos(Bitmap bmp) {
        File appDir = new File(Environment.getExternalStorageDirectory(), "myQrcode");
        if (!appDir.exists() && !appDir.mkdirs()) {
            // If the public folder cannot be created, the app's own pictures folder is used, and
            // failing that its internal files folder.
            appDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (appDir == null) {
                appDir = context.getFilesDir();
            }
        }
        // The file name is the current time in milliseconds plus ".jpg".
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // Quality 100 is JPEG's least lossy setting.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (Exception e) {
            // The file is still on disk; the media scan below makes it visible to the gallery.
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
        // Returns true once the file is written, whether or not the gallery insert succeeded.
        return true;
    }
}
