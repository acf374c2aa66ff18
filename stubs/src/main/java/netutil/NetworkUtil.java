// Stand-in for the maker's absent network utility (netutil.NetworkUtil): the current network kind,
// as the xmutil stand-in reads it ("wifi", "2g" … "5g", "wap", or "none").
package netutil;

import android.content.Context;

import com.ximalaya.ting.android.xmutil.NetworkType;

public class NetworkUtil {
    public static String getNetworkType(Context context) {
        return NetworkType.getNetworkMode(context);
    }
}
