/*
 * Unchecked exception for a config read that comes before loading ends. Its message is the group
 * name, a colon, the item name, then fixed text, so group "a" and item "b" give "a:b read before
 * …".
 */
package com.ximalaya.ting.android.configurecenter.exception;

/**
 * 配置读取早于缓存加载完成
 */
public class NotFinishInitException extends RuntimeException {
    public NotFinishInitException(String groupName, String itemName) {
        super(groupName + ":" + itemName + " read before the configure center finished loading");
    }
}
