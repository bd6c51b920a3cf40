package com.dalredor.parts.test.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dalredor.parts.test.controllers.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an illustration, scales it to the size the catalog gives for it and stores it as
 * "<id>.png" in the FileCache, where NewIllustrationFragment and NewIllustrationView read it.
 * The URL goes through ApiServer.rewrite, so the api.server setting applies here too.
 */
public class Downloader {

    private static final String TAG = "Downloader";

    private Context context;

    public Downloader(Context context) {
        this.context = context;
    }

    /**
     * Fetches url, scales the image to width x height and saves it as FileCache.getFile(id + ".png").
     * Returns that File, or null when the download, decoding or saving fails.
     */
    public Object downloadFromURL(String id, String url, int width, int height) {
        try {
            File file = new FileCache(context).getFile(id + ".png");

            HttpURLConnection connection = (HttpURLConnection) new URL(ApiServer.rewrite(url)).openConnection();
            Bitmap bitmap;
            InputStream in = connection.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                connection.disconnect();
            }
            if (bitmap == null) {
                Log.e(TAG, "downloadFromURL " + id + ": not an image");
                return null;
            }

            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            OutputStream out = new FileOutputStream(file);
            try {
                if (!scaled.compress(Bitmap.CompressFormat.PNG, 100, out))
                    return null;
            } finally {
                out.close();
            }
            return file;
        } catch (Exception e) {
            Log.e(TAG, "downloadFromURL " + id, e);
            return null;
        }
    }
}
