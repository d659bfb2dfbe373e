/*
 * Stand-in for the image loader of the Mintegral ad SDK (stubs/, see README).
 */
package com.mbridge.msdk.foundation.same.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches and decodes an image off the UI thread, then hands it to the listener on the main
 * thread: a null bitmap when the URL can't be read or decoded.
 */
public class ImageLoader {
    private static ImageLoader instance;

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void load(final String url, final ImageLoaderListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap loaded = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinishLoad(loaded, url);
                    }
                });
            }
        }).start();
    }
}
