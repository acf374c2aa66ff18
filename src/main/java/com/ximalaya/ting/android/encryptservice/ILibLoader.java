/*
 * Hook through which the app loads a named native library itself, given a Context.
 */
package com.ximalaya.ting.android.encryptservice;

import android.content.Context;

/**
 * Loads a native library in place of System.loadLibrary.
 */
public interface ILibLoader {
    void loadLib(Context context, String libName);
}
