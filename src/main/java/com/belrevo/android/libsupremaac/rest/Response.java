/*
 * Holds the common status fields of a server reply and fills them from either a ResponseCardHolder
 * or a ResponseDeepLink, so callers can read both kinds through one type. Both setResponse
 * overloads copy the same four fields and build userMessage as the message followed by the error
 * code in parentheses.
 */
package com.belrevo.android.libsupremaac.rest;

import app.util.LogUtil;

import com.belrevo.android.libsupremaac.rest.response.ResponseCardHolder;
import com.belrevo.android.libsupremaac.rest.response.ResponseDeepLink;

public class Response {
    public String errorCode;
    public String errorMessage;
    public String repeatCount;
    public String status;
    public String userMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getRepeatCount() {
        return repeatCount;
    }

    public String getStatus() {
        return status;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setResponse(ResponseCardHolder mResponseCardHolder) {
        errorCode = mResponseCardHolder.getErrorCode();
        repeatCount = mResponseCardHolder.getRepeatCount();
        errorMessage = mResponseCardHolder.getMessage();
        status = mResponseCardHolder.getStatus();
        StringBuilder builder = LogUtil.a("");
        // For message "Denied" and code "403" this appends "Denied(403)"; a null message or code
        // appears as the text "null".
        builder.append(mResponseCardHolder.getMessage()).append("(").append(mResponseCardHolder.getErrorCode()).append(")");
        userMessage = builder.toString();
    }

    public void setResponse(ResponseDeepLink responseDeepLink) {
        errorCode = responseDeepLink.getErrorCode();
        repeatCount = responseDeepLink.getRepeatCount();
        errorMessage = responseDeepLink.getMessage();
        status = responseDeepLink.getStatus();
        StringBuilder builder = LogUtil.a("");
        builder.append(responseDeepLink.getMessage()).append("(").append(responseDeepLink.getErrorCode()).append(")");
        userMessage = builder.toString();
    }
}
