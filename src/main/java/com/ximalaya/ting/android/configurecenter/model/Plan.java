/*
 * Gson-bound AB plan whose action carries the values it sets. isOn is true only for the exact
 * lowercase status "on". update copies every field except name from another plan, and shares that
 * plan's action object rather than copying it.
 */
package com.ximalaya.ting.android.configurecenter.model;

/**
 * AB 实验方案
 */
public class Plan {
    /** The highest plan id this client knows, sent with diff requests. */
    public static long MAX_ID = 0;

    public int id;
    public String name;
    public int bucketId;
    /** "on" or "off" */
    public String status;
    /** Plans outside the cookie do not go into the bucket id list. */
    public boolean cookieIgnored;
    /** Reads of this plan's values are reported. */
    public boolean report;
    public Action action;

    public boolean isOn() {
        return "on".equals(status);
    }

    public boolean ignoreCookie() {
        return cookieIgnored;
    }

    public void update(Plan other) {
        id = other.id;
        bucketId = other.bucketId;
        status = other.status;
        cookieIgnored = other.cookieIgnored;
        report = other.report;
        action = other.action;
    }
}
