// Stand-in for the JPush SDK (cn.jpush.android.api): a command result.
package cn.jpush.android.api;

import android.os.Bundle;

public class CmdMessage {
    public int cmd;
    public Bundle extra;
}
