// Stand-in for the JPush SDK (cn.jpush.android.api): a tag/alias operation result.
package cn.jpush.android.api;

public class JPushMessage {
}
