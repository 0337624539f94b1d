/*
 * Sends JSON requests with OkHttp for callers that build URLs and bodies themselves. Each put,
 * post and get starts a new thread that builds the request, adds JSON Accept and Content-Type
 * headers plus the caller's headers, and enqueues it on a fresh OkHttpClient. The listener is then
 * called from OkHttp's callback thread. GET and PUT replies are stored in a map under "record" and
 * go to the map overload of onResult, while POST replies go out as a plain string. Every call
 * overwrites the shared mResponse and mResponseBody fields, so these hold only the latest reply.
 */
package com.belrevo.android.libsupremaac.rest;

import app.card.packet.FileLogger;
import app.card.EnvConfig;
import app.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestApiModule {
    /**
     * Created by getInstance on first use. Every caller then shares this instance and its
     * last-response fields.
     */
    public static RestApiModule sharedInstance = null;
    public final String TAG = RestApiModule.class.getSimpleName();

    public static RestApiModule getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new RestApiModule();
        }

        return sharedInstance;
    }

    /**
     * RestApi Result specification interface
     */
    public interface RestApiResultListener {
        /**
         * Which onResult overload fires depends on the method: get and put use the map form, and
         * post uses the string form. onFailure receives a text form of the exception.
         */
        public void onResult(Object response, String responseName);

        public void onResult(Object response, HashMap<String, Object> responseBody);

        public void onFailure(String responseName);
    }

    // RestApi response object
    public okhttp3.Response mResponse = null;
    /**
     * Map from the latest GET or PUT reply. It is assigned before the body is read, so after a
     * read failure it holds an empty map.
     */
    public HashMap<String, Object> mResponseBody;


    public void put(final String url, final Map<String, String> headers, final Map<String, String> bodies, final RestApiResultListener listener) {
        // A new client per call means requests share no connection pool or cache.
        OkHttpClient client = new OkHttpClient();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonData = new JSONObject();
                try {
                    // A null or empty body map yields "{}". Values are stored as strings, and a
                    // JSONException stops the copy, leaving only the keys added so far.
                    if (bodies != null && bodies.size() > 0) {
                        for (String key : bodies.keySet()) {
                            jsonData.put(key, bodies.get(key));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData.toString());
                // HttpUrl.parse returns null for a malformed URL, so newBuilder() throws on this
                // thread and the listener is never called. Otherwise the round trip just
                // normalizes the URL.
                String httpUrl = HttpUrl.parse(url).newBuilder()
                        .build()
                        .toString();

                Request.Builder builder = new Request.Builder().url(httpUrl).addHeader("Accept", "application/json").addHeader("Content-Type", "application/json").put(body);
                JSONObject jsonHeaders = new JSONObject();
                if (headers != null && headers.size() > 0) {
                    for (String key : headers.keySet()) {
                        // addHeader appends, so a caller's Accept or Content-Type entry is sent in
                        // addition to the defaults, not instead of them.
                        builder.addHeader(key, headers.get(key));
                    }
                }

                Request request = builder.build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        listener.onFailure("" + e);
                        return;
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) throws IOException {
                        // The HTTP status is not examined, so error replies reach onResult with
                        // their body just like successes.
                        HashMap<String, Object> responseBody = new HashMap<>();
                        try {
                            mResponseBody = responseBody;
                            // string() reads and closes the body, so it can be consumed only once.
                            responseBody.put("record", response.body().string());
                            mResponse = response;
                        } catch (Exception e) {
                            String tag = TAG;
                            String message = "onResponse : " + e;
                            listener.onFailure("" + e);
                            return;
                        }
                        try {
                            // Any exception thrown by the listener is logged and swallowed here.
                            // It never reaches OkHttp, and onFailure is not called for it.
                            listener.onResult(response, responseBody);
                        } catch (Exception e) {
                            FileLogger.logInfo(TAG, e.toString());
                        }
                    }
                });
            }
        });
        t.start();
    }

    public void post(final String url, final Map<String, String> headers, final String bodies, final RestApiResultListener listener) {
        OkHttpClient client = new OkHttpClient();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                // The body string is sent as given, so callers must pass valid JSON text; the map
                // and array overloads below build that text.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodies);
                String httpUrl = HttpUrl.parse(url).newBuilder()
                        .build()
                        .toString();

                Request.Builder builder = new Request.Builder().url(httpUrl).addHeader("Accept", "application/json").addHeader("Content-Type", "application/json").post(body);
                JSONObject jsonHeaders = new JSONObject();
                if (headers != null && headers.size() > 0) {
                    for (String key : headers.keySet()) {
                        builder.addHeader(key, headers.get(key));
                    }
                }

                Request request = builder.build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        listener.onFailure(LogUtil.a("").append(e.getMessage()).toString());
                        return;
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) throws IOException {
                        // Unlike get and put, the body goes to the string overload of onResult,
                        // and mResponseBody is left untouched. The try also wraps the listener
                        // call, so a listener that throws receives onFailure right after its own
                        // onResult.
                        try {
                            String responseBody = response.body().string();
                            mResponse = response;
                            listener.onResult(response, responseBody);
                        } catch (Exception e) {
                            String tag = TAG;
                            e.getMessage();
                            boolean isDev = EnvConfig.isDev;
                            listener.onFailure(LogUtil.a("").append(e.getMessage()).toString());
                            return;
                        }
                    }
                });

            }
        });
        t.start();
    }

    public void post(final String url, final Map<String, String> headers, final Map<String, String> bodies, final RestApiResultListener listener) {
        // A null or empty map gives "{}", and all values are sent as JSON strings.
        JSONObject jsonData = new JSONObject();
        try {
            if (bodies != null && bodies.size() > 0) {
                for (String key : bodies.keySet()) {
                    jsonData.put(key, bodies.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(url, headers, jsonData.toString(), listener);
    }

    /**
     * Turns each map into one JSON object in an array. For two maps {a=1} and {b=[2]} the body is
     * [{"a":1},{"b":[2]}], since JSONObject.wrap turns lists into arrays. A null map adds "{}". A
     * null array or a failure midway leaves the array as built so far, and that array is still
     * posted.
     */
    public void post(final String url, final Map<String, String> headers, final Map<String, Object> mapBodies[], final RestApiResultListener listener) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (Map<String, Object> bodies : mapBodies) {
                JSONObject jsonBody = new JSONObject();
                if (bodies != null && bodies.size() > 0) {
                    for (String key : bodies.keySet()) {
                        jsonBody.put(key, JSONObject.wrap(bodies.get(key)));
                    }
                }
                jsonArray.put(jsonBody);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        post(url, headers, jsonArray.toString(), listener);
    }

    public void get(final String url, final Map<String, String> headers, final RestApiResultListener listener) {
        OkHttpClient client = new OkHttpClient();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String httpUrl = HttpUrl.parse(url).newBuilder()
                        .build()
                        .toString();

                Request.Builder builder = new Request.Builder().url(httpUrl).addHeader("Accept", "application/json").addHeader("Content-Type", "application/json");
                JSONObject jsonHeaders = new JSONObject();
                if (headers != null && headers.size() > 0) {
                    for (String key : headers.keySet()) {
                        builder.addHeader(key, headers.get(key));
                    }
                }

                Request request = builder.build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        listener.onFailure("" + e);
                        return;
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) throws IOException {
                        HashMap<String, Object> responseBody = new HashMap<>();
                        try {
                            mResponseBody = responseBody;
                            // JSON bodies are kept as text, anything else as raw bytes
                            String type = response.body().contentType().toString().split("/")[1];
                            // Content type "application/json; charset=utf-8" splits to "json;
                            // charset=utf-8" and is stored as a String, while "image/png" gives
                            // "png" and is stored as a byte[]. "application/problem+json" is also
                            // stored as bytes, because its subtype does not start with "json". A
                            // reply with no content type throws here and is reported through
                            // onFailure.
                            if (type.startsWith("json")) {
                                responseBody.put("record", response.body().string());
                            } else {
                                responseBody.put("record", response.body().bytes());
                            }
                            mResponse = response;
                        } catch (Exception e) {
                            String tag = TAG;
                            String message = "onResponse : " + e;
                            listener.onFailure("" + e);
                            return;
                        }
                        try {
                            // Callers that cast "record" to String must handle the byte[] case;
                            // NoticeManagement's checkValidToken catches the resulting cast
                            // failure.
                            listener.onResult(response, responseBody);
                        } catch (Exception e) {
                            FileLogger.logInfo(TAG, e.toString());
                        }
                    }
                });
            }
        });
        t.start();
    }
}
