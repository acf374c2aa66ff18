/*
 * Parses config responses into Group objects and applies incremental diffs to a cache keyed by
 * group name. createConfig builds a full snapshot keyed by name and also keeps it serialised to
 * JSON. parseBatchDiffData wraps the same parsed list as a Diff. mergeCacheAndLocal applies that
 * Diff to a cache the caller owns, and collects group names to re-fetch and groups whose item
 * counts disagree. Every parse failure comes back as null.
 */
package com.ximalaya.ting.android.configurecenter.model;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配置数据: responses are {"ret":0,"data":[group...]}; groups are kept by name.
 */
public class Config {
    public ArrayMap<String, Group> groups;
    public String json;

    private static List<Group> parseGroups(String content) {
        try {
            JSONObject json = new JSONObject(content);
            JSONArray data = json.optJSONArray("data");
            // A missing ret reads as -1 and fails. An empty data array passes and yields an empty
            // list, which becomes an empty Config or Diff.
            if (json.optInt("ret", -1) != 0 || data == null) {
                return null;
            }
            return new Gson().fromJson(data.toString(), new TypeToken<List<Group>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /** A full sync answer. */
    public static Config createConfig(String content, ICreateSignature signature) {
        List<Group> list = parseGroups(content);
        if (list == null) {
            return null;
        }
        Config config = new Config();
        config.groups = new ArrayMap<>();
        for (Group group : list) {
            // Later groups with the same name replace earlier ones.
            config.groups.put(group.groupName, group);
        }
        // json is the serialised name-to-group map, not the original response body.
        config.json = new Gson().toJson(config.groups);
        return config;
    }

    public static Diff parseBatchDiffData(String content, ICreateSignature signature) {
        List<Group> list = parseGroups(content);
        if (list == null) {
            return null;
        }
        Diff diff = new Diff();
        diff.groups = list;
        return diff;
    }

    /**
     * Applies the diff to the cached groups. A group sent without items is to be pulled in full;
     * one whose items do not match the server's count is reported. Returns whether the cache
     * changed.
     */
    public static boolean mergeCacheAndLocal(Diff diff, ArrayMap<String, Group> cache, List<String> needPull,
                                             List<ExceptionGroup> exceptionGroups, int requestTimes) {
        boolean changed = false;
        // A diff whose groups list is null changes nothing and queues no pulls.
        if (diff.groups == null) {
            return false;
        }
        for (Group group : diff.groups) {
            if (group == null || group.groupName == null) {
                continue;
            }
            if (group.deleted) {
                // Counts as a change only if the group was actually in the cache.
                changed |= cache.remove(group.groupName) != null;
            } else if (group.items == null) {
                // The cache keeps its old copy of this group; the caller must fetch the group in
                // full using the name added here.
                needPull.add(group.groupName);
            } else {
                cache.put(group.groupName, group);
                changed = true;
                // An itemNum of 0 or less skips the check. For example, itemNum 5 with 3 items
                // still stores the group and also reports clientItemNum 3 and serverItemNum 5.
                if (group.itemNum > 0 && group.itemNum != group.items.size()) {
                    ExceptionGroup e = new ExceptionGroup();
                    e.groupName = group.groupName;
                    e.version = group.version;
                    e.clientItemNum = group.items.size();
                    e.serverItemNum = group.itemNum;
                    e.itemValues = new Gson().toJson(group.items);
                    exceptionGroups.add(e);
                }
            }
        }
        return changed;
    }
}
