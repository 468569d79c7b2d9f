/*
 * Stand-in for the lazy image loading library: an ImageView that downloads its URL off the main
 * thread, shows the bitmap on the main thread and keeps downloaded bitmaps in memory by URL.
 */
package com.avazu.lib.imageloader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BasicLazyLoadImageView extends ImageView {
    private static final Map<String, Bitmap> CACHE = new ConcurrentHashMap<String, Bitmap>();
    private String url;

    public BasicLazyLoadImageView(Context context) {
        super(context);
    }

    public void requestDisplayURL(final String url) {
        this.url = url;
        Bitmap cached = url == null ? null : CACHE.get(url);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    CACHE.put(url, bitmap);
                    if (url.equals(BasicLazyLoadImageView.this.url)) {
                        setImageBitmap(bitmap);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
