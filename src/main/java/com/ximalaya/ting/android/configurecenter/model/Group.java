/*
 * Gson-bound record of one config group. In a diff, deleted set to true drops the group from the
 * cache, and version is copied into mismatch reports.
 */
package com.ximalaya.ting.android.configurecenter.model;

import java.util.List;

/**
 * 配置组: its version and items. In a diff, items null means "changed, pull it in full".
 */
public class Group {
    public String groupName;
    public Integer version;
    public List<Item> items;
    /** The item count the server holds for this version. */
    public int itemNum;
    public boolean deleted;
}
