// Stand-in for the maker's absent utility library (xmutil): app foreground/background callback.
package com.ximalaya.ting.android.xmutil.app;

import android.content.Intent;

public interface IOnAppStatusChangedListener {
    void onForeground(Intent intent);

    void onBackground(Intent intent);
}
