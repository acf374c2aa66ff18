/*
 * Holds the key-value payload an AB plan applies; Gson fills it as part of a Plan.
 */
package com.ximalaya.ting.android.configurecenter.model;

import java.util.Map;

/**
 * AB 方案的动作: the item values (key -> value) a plan sets.
 */
public class Action {
    public Map<String, String> payload;
}
