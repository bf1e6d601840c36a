package com.torlador.app.view.login;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves the cropped avatar so that it can be uploaded as a file. */
public class Utils {

    /**
     * Writes the bitmap as PNG to dirPath/fileName.png and returns the file's absolute path, or ""
     * when it cannot be written (callers treat "" as "no new picture").
     */
    public static String savePhoto(Bitmap bitmap, String dirPath, String fileName) {
        if (bitmap == null) {
            return "";
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        File photoFile = new File(dir, fileName + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(photoFile);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                photoFile.delete();
                return "";
            }
            out.flush();
            return photoFile.getAbsolutePath();
        } catch (IOException e) {
            Log.e("savePhoto", "cannot write " + photoFile, e);
            photoFile.delete();
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
