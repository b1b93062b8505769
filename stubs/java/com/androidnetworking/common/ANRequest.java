/*
 * Stand-in for Fast Android Networking's request (see AndroidNetworking): a form-encoded POST sent
 * off the main thread through OkHttp, its outcome handed to the listener on the main thread.
 * When the system property "androidnetworking.host" is set (e.g. http://127.0.0.1:8080), each
 * request goes to that scheme, host and port with its own path; unset, to the URL as given.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Only string and JSON-array replies are read here. The library also parses JSON objects and typed
 * objects.
 */
public class ANRequest {

    private static final OkHttpClient client = new OkHttpClient();

    private final Request request;

    private ANRequest(Request request) {
        this.request = request;
    }

    public void getAsString(final StringRequestListener listener) {
        send(new Outcome() {
            @Override
            public void deliver(String body) {
                listener.onResponse(body);
            }

            @Override
            public void fail(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        send(new Outcome() {
            @Override
            public void deliver(String body) {
                JSONArray array;
                try {
                    array = new JSONArray(body);
                } catch (JSONException e) {
                    listener.onError(new ANError("reply is not a JSON array", 0, e));
                    return;
                }
                listener.onResponse(array);
            }

            @Override
            public void fail(ANError error) {
                listener.onError(error);
            }
        });
    }

    private interface Outcome {
        void deliver(String body);

        void fail(ANError error);
    }

    private void send(final Outcome outcome) {
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        outcome.fail(new ANError(e.toString(), 0, e));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                String text;
                try {
                    text = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                final String body = text;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code / 100 == 2) {
                            outcome.deliver(body);
                        } else {
                            outcome.fail(new ANError("HTTP " + code + ": " + body, code, null));
                        }
                    }
                });
            }
        });
    }

    public static class PostRequestBuilder {

        private final HttpUrl url;
        private final FormBody.Builder form = new FormBody.Builder();

        public PostRequestBuilder(String url) {
            HttpUrl given = HttpUrl.parse(url);
            String host = System.getProperty("androidnetworking.host");
            if (host != null && !host.isEmpty()) {
                HttpUrl target = HttpUrl.parse(host);
                given = given.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
            }
            this.url = given;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            form.add(key, value == null ? "" : value);
            return this;
        }

        public ANRequest build() {
            return new ANRequest(new Request.Builder().url(url).post(form.build()).build());
        }
    }
}
