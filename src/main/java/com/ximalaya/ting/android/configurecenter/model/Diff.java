/*
 * Holder for the groups of a batch diff response, as Config.parseBatchDiffData fills it.
 */
package com.ximalaya.ting.android.configurecenter.model;

import java.util.List;

/**
 * 批量 diff 结果: the groups whose version differs from the client's.
 */
public class Diff {
    public List<Group> groups;
}
