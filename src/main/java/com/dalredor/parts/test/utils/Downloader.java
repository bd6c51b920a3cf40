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
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private Context context;

    public Downloader(Context context) {
        this.context = context;
    }

    /**
     * Fetches url, scales the image to width x height and saves it as FileCache.getFile(id + ".png").
     * Returns that File, or null when the download, decoding or saving fails (a partly written file
     * is removed).
     */
    public Object downloadFromURL(String id, String url, int width, int height) {
        File file = null;
        boolean writing = false;
        HttpURLConnection connection = null;
        try {
            file = new FileCache(context).getFile(id + ".png");

            connection = (HttpURLConnection) new URL(ApiServer.rewrite(url)).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);

            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "downloadFromURL " + id + ": HTTP " + code);
                return null;
            }

            Bitmap bitmap;
            InputStream in = connection.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                Log.e(TAG, "downloadFromURL " + id + ": not an image");
                return null;
            }

            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            writing = true;
            OutputStream out = new FileOutputStream(file);
            boolean written;
            try {
                written = scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            if (scaled != bitmap)
                scaled.recycle();
            bitmap.recycle();

            if (!written) {
                file.delete();
                return null;
            }
            return file;
        } catch (Exception e) {
            Log.e(TAG, "downloadFromURL " + id, e);
            if (writing)
                file.delete();
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
