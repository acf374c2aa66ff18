// Stand-in for the Xiaohongshu share SDK's image resource (vendor SDK, not served).
package com.lorvodex.xhssharesdk.model.sharedata;

import android.net.Uri;

public class XhsImageResourceBean {
    public final Uri uri;

    public XhsImageResourceBean(Uri uri) {
        this.uri = uri;
    }
}
