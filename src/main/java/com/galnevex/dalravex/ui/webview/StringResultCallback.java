package com.galnevex.dalravex.ui.webview;

/**
 * To be used when the callback result is a String.
 */
public interface StringResultCallback {
    /**
     * It has a single abstract method, so a lambda can implement it.
     */
    public abstract void onResult(String result);
}
