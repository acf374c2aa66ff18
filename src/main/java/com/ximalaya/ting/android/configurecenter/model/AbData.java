/*
 * Turns an AB response body into a list of Plan objects, using org.json for the envelope and Gson
 * for the array. Both public entry points share parsePlans and ignore the signature argument.
 * Malformed input yields null rather than an exception, so callers must null-check.
 */
package com.ximalaya.ting.android.configurecenter.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AB 接口响应: {"ret":0,"data":[plan...]}; null for any other answer.
 */
public class AbData {
    public static List<Plan> parseAbSyncData(String content, ICreateSignature signature) {
        return parsePlans(content);
    }

    public static List<Plan> parseAbData(String content, ICreateSignature signature) {
        return parsePlans(content);
    }

    private static List<Plan> parsePlans(String content) {
        try {
            JSONObject json = new JSONObject(content);
            JSONArray data = json.optJSONArray("data");
            // optInt defaults to -1, so a missing ret counts as failure. A present but empty data
            // array passes and gives an empty list.
            if (json.optInt("ret", -1) != 0 || data == null) {
                return null;
            }
            return new Gson().fromJson(data.toString(), new TypeToken<List<Plan>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
