/*
 * Enumerates client platforms, each carrying a fixed integer code from 1 to 5, returned by
 * getValue.
 */
package com.ximalaya.pubsubsdk.constants;

import androidx.annotation.Keep;

@Keep
public enum ClientType {
    CLIENT_TYPE_ANDROID(1),
    CLIENT_TYPE_IOS(2),
    CLIENT_TYPE_WEB(3),
    CLIENT_TYPE_WINDOWS(4),
    CLIENT_TYPE_MACOS(5);

    private final int value;

    ClientType(int pValue) {
        value = pValue;
    }

    public final int getValue() {
        return value;
    }
}
