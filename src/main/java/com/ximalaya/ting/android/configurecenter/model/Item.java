/*
 * Keeps one config item's value as text and converts it on demand to the type asked for. Each
 * getter parses afresh on every call, so a bad value fails when it is read, not when it is loaded.
 */
package com.ximalaya.ting.android.configurecenter.model;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * 配置项. metaType: 1 bool, 2 int, 3 float, 4 string, 6 list, 7 map, 10 json; the value is kept as text.
 */
public class Item {
    public String name;
    public String group;
    public int metaType;
    public String value;

    public boolean getBool() {
        // Matching ignores case, so "TRUE" and "False" both parse; anything else, including null,
        // throws.
        if ("true".equalsIgnoreCase(value)) return true;
        if ("false".equalsIgnoreCase(value)) return false;
        throw new IllegalStateException(name + " is not a bool: " + value);
    }

    public int getInt() {
        // Surrounding spaces are trimmed, so " 42 " gives 42. A non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(value.trim());
    }

    public float getFloat() {
        return Float.parseFloat(value.trim());
    }

    public String getString() {
        if (value == null) throw new IllegalStateException(name + " has no value");
        return value;
    }

    public String getString(String defaultValue) {
        // Null is the only case that gives the default; an empty value is returned as it is.
        return value == null ? defaultValue : value;
    }

    public String getJson() {
        return getString();
    }

    public Map getMap() {
        // The target is a raw Map, so Gson picks its own default types, for example Double for
        // every number. A null value throws first, in getString.
        return new Gson().fromJson(getString(), Map.class);
    }

    public List getList() {
        return new Gson().fromJson(getString(), List.class);
    }

    /** Enum items carry no type to build the constant from. */
    public Enum getEnum() {
        throw new UnsupportedOperationException(name + ": enum items are not supported");
    }
}
