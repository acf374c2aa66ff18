// Stand-in for the maker's absent hybrid web container library (hybridview, not served by any registry):
// the answer to a JS-SDK api-list check.
package com.ximalaya.ting.android.hybridview.model;

public class AuthorizedResult {
    public final int code;
    public final String msg;

    public AuthorizedResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
