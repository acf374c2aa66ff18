/*
 * Exposes a public, raw, initially empty HashSet of observers; the constructor ignores its
 * Context.
 */
package com.ximalaya.ting.android.apmbase.service;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * A cache that has observers
 */
public class ObservableCache {
    public Set observers = new HashSet();

    public ObservableCache(Context context) {
    }
}
