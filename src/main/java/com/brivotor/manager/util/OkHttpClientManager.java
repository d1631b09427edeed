/*
 * Runs HTTP requests on one shared OkHttpClient and hands results back on the main thread, and
 * loads images into views that report through the same callback type. enqueue reads the whole body
 * as a string, turns a non-2xx status into an IOException, and sends both that and transport
 * errors through sendFailure, so onResponse only ever sees a successful body. displayImage reuses
 * StringCallback, passing the image uri as the response.
 */
package com.brivotor.manager.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class OkHttpClientManager {
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread, where
     * callers may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private static class OkHttpClientManagerHolder {
        private static final OkHttpClientManager INSTANCE = new OkHttpClientManager();
    }

    public static final OkHttpClientManager getInstance() {
        return OkHttpClientManagerHolder.INSTANCE;
    }

    public interface StringCallback {
        /**
         * Transport failure or a non-2xx status; request and e may be null.
         */
        void onFailure(Request request, IOException e);

        void onResponse(String response);
    }

    /**
     * Runs the request on OkHttp's threads and calls back on the main thread.
     */
    public void enqueue(final Request request, final StringCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendFailure(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // string() reads and closes the body before the status check; a read failure
                    // throws IOException and takes the same failure path as a bad status, which
                    // for a 404 with a standard reason phrase carries the message "HTTP 404 Not
                    // Found".
                    final String body = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    sendFailure(request, e, callback);
                }
            }
        });
    }

    /**
     * Posts instead of calling directly, so failures arrive on the same main thread as responses;
     * request and e pass through unchanged.
     */
    public void sendFailure(final Request request, final IOException e, final StringCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(request, e);
            }
        });
    }

    /**
     * Always ends in one callback: onResponse when shown (an empty url shows errorResId), else
     * onFailure.
     */
    public static void displayImage(ImageView view, String url, int errorResId, final StringCallback callback) {
        // Options are built anew on each call around errorResId, with no loading placeholder, and
        // are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(errorResId)
                .showImageOnFail(errorResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, view, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callback.onResponse(imageUri);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The failure type's name becomes the exception message and the library's
                // underlying cause is kept as its cause.
                callback.onFailure(null, new IOException(String.valueOf(failReason.getType()), failReason.getCause()));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancel has neither request nor cause, so both arguments are null here.
                callback.onFailure(null, null);
            }
        });
    }
}
