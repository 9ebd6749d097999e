// A stand-in for the Fast Android Networking library's request and its builders, written for this
// app: sends the request through OkHttp off the main thread and hands the reply to the listener on
// the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {
    private final OkHttpClient client;
    private final Request request;

    private ANRequest(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    /** A reply outside 2xx comes to onError with its body; no reply at all gives a null body. */
    public void getAsString(final StringRequestListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onError(new ANError(null, e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    final String body = r.body().string();
                    if (r.isSuccessful()) {
                        mainHandler.post(() -> listener.onResponse(body));
                    } else {
                        // Unlike the library, whose ANError carries the HTTP status code and an
                        // error detail, the error here holds only the reply body, so a listener
                        // cannot tell one failing status from another.
                        mainHandler.post(() -> listener.onError(new ANError(body, null)));
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    private static FormBody formBody(Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        return form.build();
    }

    public static class GetRequestBuilder {
        private final String url;
        private final OkHttpClient client;

        public GetRequestBuilder(String url, OkHttpClient client) {
            this.url = url;
            this.client = client;
        }

        public ANRequest build() {
            return new ANRequest(client, new Request.Builder().url(url).get().build());
        }
    }

    /** Sends the JSON body when one was added, else the form parameters. */
    public static class PostRequestBuilder {
        private final String url;
        private final OkHttpClient client;
        private RequestBody body = new FormBody.Builder().build();

        public PostRequestBuilder(String url, OkHttpClient client) {
            this.url = url;
            this.client = client;
        }

        public PostRequestBuilder addBodyParameter(Map<String, String> params) {
            // Each call replaces the whole body, a JSON body included, so the last call wins; the
            // library instead adds up parameters from repeated calls and keeps sending JSON once
            // it was set.
            body = formBody(params);
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject json) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
            return this;
        }

        public ANRequest build() {
            return new ANRequest(client, new Request.Builder().url(url).post(body).build());
        }
    }

    public static class PutRequestBuilder {
        private final String url;
        private final OkHttpClient client;
        private RequestBody body = new FormBody.Builder().build();

        public PutRequestBuilder(String url, OkHttpClient client) {
            this.url = url;
            this.client = client;
        }

        public PutRequestBuilder addBodyParameter(Map<String, String> params) {
            body = formBody(params);
            return this;
        }

        public ANRequest build() {
            return new ANRequest(client, new Request.Builder().url(url).put(body).build());
        }
    }

    /** A multipart form: file parts typed from their names, then text parts. */
    public static class MultiPartBuilder {
        private final String url;
        private final OkHttpClient client;
        private final MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);

        public MultiPartBuilder(String url, OkHttpClient client) {
            this.url = url;
            this.client = client;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            multipart.addFormDataPart(key, file.getName(), RequestBody.create(mediaType, file));
            return this;
        }

        public MultiPartBuilder addMultipartParameter(Map<String, String> params) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
            return this;
        }

        public ANRequest build() {
            return new ANRequest(client, new Request.Builder().url(url).post(multipart.build()).build());
        }
    }
}
