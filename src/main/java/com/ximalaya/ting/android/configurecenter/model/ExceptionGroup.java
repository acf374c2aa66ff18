/*
 * Report record for a group whose received item count differs from the server's itemNum; the
 * received items are carried as JSON.
 */
package com.ximalaya.ting.android.configurecenter.model;

/**
 * 数据异常的配置组: its item count differs from the server's.
 */
public class ExceptionGroup {
    public String groupName;
    public Integer version;
    public int clientItemNum;
    public int serverItemNum;
    public String itemValues;
}
