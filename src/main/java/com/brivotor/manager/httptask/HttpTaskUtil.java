/*
 * Builds OkHttp requests for the app's server calls and hands them to OkHttpClientManager to run
 * asynchronously. Each public method only shapes a body (none for GET, JSON text, a URL-encoded
 * form, or a multipart file upload), and all of them funnel into task. That method adds the token
 * header and either enqueues the request or reports a build failure through the same callback.
 */
package com.brivotor.manager.httptask;

import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.UserManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Every request carries the saved login token in the "token" header. Callbacks run on the main
 * thread.
 */
public class HttpTaskUtil {
    private static final MediaType MEDIA_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_FILE = MediaType.parse("application/octet-stream");

    /**
     * Holder class: INSTANCE is created when getInstance first touches this class, which gives one
     * lazily built shared object.
     */
    private static class HttpTaskUtilHolder {
        private static final HttpTaskUtil INSTANCE = new HttpTaskUtil();
    }

    public static final HttpTaskUtil getInstance() {
        return HttpTaskUtilHolder.INSTANCE;
    }

    /**
     * The url already holds its query string.
     */
    public void getTask(String url, OkHttpClientManager.StringCallback callback) {
        // A null body makes task build a plain GET.
        task(url, null, callback);
    }

    public void postJsonTask(String url, String json, OkHttpClientManager.StringCallback callback) {
        task(url, RequestBody.create(MEDIA_JSON, json), callback);
    }

    public void postTask(String url, Map<String, String> params, OkHttpClientManager.StringCallback callback) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Each map entry becomes one form field; an empty map still sends a POST, with an empty
        // form.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        task(url, builder.build(), callback);
    }

    public void postUploadTask(String url, File file, String fileName, OkHttpClientManager.StringCallback callback) {
        // One form part named file carries the raw bytes of file as octet-stream, with fileName as
        // the file name the server receives.
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(MEDIA_FILE, file))
                .build();
        task(url, body, callback);
    }

    private void task(String url, RequestBody body, OkHttpClientManager.StringCallback callback) {
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url)
                    .header("token", UserManager.getInstance().getmToken());
            // Request.Builder defaults to GET, so only a non-null body switches the method to
            // POST.
            request = (body == null ? builder : builder.post(body)).build();
        } catch (IllegalArgumentException e) {
            // A malformed server address from Settings fails like a transport error.
            OkHttpClientManager.getInstance().sendFailure(null, new IOException(e.getMessage(), e), callback);
            return;
        }
        // Returns at once; the response or the failure reaches callback later.
        OkHttpClientManager.getInstance().enqueue(request, callback);
    }
}
