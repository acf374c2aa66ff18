// Stand-in for the maker's absent utility library (xmutil): network change callback.
package com.ximalaya.ting.android.xmutil;

import android.content.Context;
import android.content.Intent;

public interface INetworkChangeListener {
    void onNetworkChanged(Context context, Intent intent, NetworkType.NetWorkType newNetWorkType, int newNetType);
}
