/*
 * Wraps one Response so its body can be read as a string; try-with-resources closes the body.
 */
package com.ximalaya.ting.android.im.core.http.base;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads a response's body as text (once; the body is closed after).
 */
public class ResponseWrapper {
    private final Response response;

    public ResponseWrapper(Response response) {
        this.response = response;
    }

    public String getBodyString() throws IOException {
        try (ResponseBody body = response.body()) {
            // A null body yields an empty string rather than null.
            return body == null ? "" : body.string();
        }
    }
}
