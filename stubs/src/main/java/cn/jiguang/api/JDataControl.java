// Stand-in for the JPush/JCore SDK (cn.jiguang.api): the app's data-region setting.
package cn.jiguang.api;

public interface JDataControl {
    String getRegion();
}
