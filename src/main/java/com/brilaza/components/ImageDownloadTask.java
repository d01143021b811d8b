/*
 * Downloads an image from a URL on a background thread and sets it on an ImageView on the UI
 * thread. The view is held weakly, so a view that has already been collected is skipped. A failed
 * download leaves the view's current image in place.
 */
package com.brilaza.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * The weak reference keeps a running download from holding the view, and through it the
     * activity, in memory.
     */
    private final WeakReference<ImageView> imageViewRef;

    public ImageDownloadTask(ImageView imageView) {
        imageViewRef = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... args) {
        return download(args);
    }

    protected Bitmap download(String... args) {
        // Only the first URL is used; any later arguments are ignored.
        String imageUrl = args[0];
        return downloadBitmap(imageUrl);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    protected void showBitmap(Bitmap bitmap) {
        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewRef != null) {
            ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    private Bitmap downloadBitmap(String url) {
        HttpURLConnection client = null;

        try {
            URL imageUrl = new URL(url);
            client = (HttpURLConnection)imageUrl.openConnection();
            // Any status other than 200 returns null. decodeStream also gives null for data it
            // cannot decode, and any exception is logged and returns null.
            int statusCode = client.getResponseCode();

            if (statusCode == HttpURLConnection.HTTP_OK) {
                InputStream io = client.getInputStream();
                if (io != null) {
                    return BitmapFactory.decodeStream(io);
                }
            }
        } catch (Exception ex) {
            Log.w("ImageDownloader", "Error downloading image from " + url);
        } finally {
            // Runs on every path, including the return right after decoding, so the connection is
            // always released.
            if (client != null) {
                client.disconnect();
            }
        }

        return null;
    }
}
