/*
 * Wraps a Retrofit call so callers only have to build the Call. The handler gets a header map,
 * returns the Call, and the wrapper enqueues it and hands the decoded body back. The header map
 * holds a bearer Authorization entry only when the key manager has a session with a non-empty
 * token. One Request overload folds every failure into a null result, while the other reports
 * transport errors separately through onFailure.
 */
package com.belrevo.android.libsupremaac.rest;

import app.card.packet2.Session;

import com.belrevo.android.libsupremaac.SupremaAc;

import retrofit2.Call;
import retrofit2.Callback;

import java.util.HashMap;
import java.util.Map;

public class RestApi<T> {
    public String TAG = RestApi.class.getSimpleName();

    /**
     * Returns an empty map when there is no key manager, no session, or a null or empty token, and
     * the request then goes out without Authorization.
     */
    private Map<String, String> header() {
        Map<String, String> header = new HashMap<>();
        if (SupremaAc.getInstance().getKeyManager() != null) {
            Session session = SupremaAc.getInstance().getKeyManager().session;
            boolean isEmpty = session == null || session.authToken == null ? true : false;

            if (!isEmpty) {
                String token = SupremaAc.getInstance().getKeyManager().getSession().authToken;
                if (token != null && !token.isEmpty()) {
                    header.put("Authorization", " Bearer " + token);
                }
            }
        }
        return header;
    }

    public interface RestResponseListener<T> {
        void onResponse(T data);

        Call<T> onConfigureApiCall(Map<String, String> header);
    }

    public interface RestResponseListenerWithFailure<T> {
        void onResponse(T data);

        Call<T> onConfigureApiCall(Map<String, String> header);

        void onFailure(String msg);
    }

    public void Request(final RestResponseListener<T> handler) {
        Call<T> api = handler.onConfigureApiCall(header());
        api.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                // Retrofit leaves body() null for non-2xx statuses and for empty bodies, so HTTP
                // errors also reach the handler as null.
                T data = response.body();
                if (data != null) {
                    handler.onResponse(data);
                } else {
                    handler.onResponse(null);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Network and conversion failures are reported the same way as an empty reply, so
                // this handler cannot tell them apart.
                handler.onResponse(null);
            }
        });

    }

    public void RequestDynamicLink(final RestResponseListener<T> handler) {
        // Passes an empty header map, so this request never carries the Authorization header.
        Call<T> api = handler.onConfigureApiCall(new HashMap<String, String>() {
        });
        api.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
            }
        });
    }

    public void Request(final RestResponseListenerWithFailure<T> handler) {
        Call<T> api = handler.onConfigureApiCall(header());
        api.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                T data = response.body();
                if (data != null) {
                    handler.onResponse(data);
                } else {
                    handler.onResponse(null);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // t.getMessage() can be null, for example for exceptions created without a
                // message.
                handler.onFailure(t.getMessage());
            }
        });
    }
}
