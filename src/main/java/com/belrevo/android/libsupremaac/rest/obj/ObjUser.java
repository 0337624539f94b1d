/*
 * Carries userId, pw, token and text as public fields with getters; Gson maps text to the JSON key
 * "body", and the constructor takes all four in field order.
 */
package com.belrevo.android.libsupremaac.rest.obj;

import com.google.gson.annotations.SerializedName;

public class ObjUser {
    public String userId;
    public String pw;
    public String token;
    @SerializedName("body")
    public String text;

    public ObjUser(String userId, String pw, String token, String text) {
        this.userId = userId;
        this.pw = pw;
        this.token = token;
        this.text = text;
    }

    public String getPw() {
        return pw;
    }

    public String getText() {
        return text;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
