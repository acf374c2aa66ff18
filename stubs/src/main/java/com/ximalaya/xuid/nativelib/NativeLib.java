// Stand-in for the xuid SDK's native library (a .so that can't be had): every call fails with an
// exception, which the SDK's callers turn into its NativeError; no value is produced.
package com.ximalaya.xuid.nativelib;

public class NativeLib {
    private static RuntimeException unavailable() {
        return new IllegalStateException("xuid native library is not available");
    }

    public static String fVkFgmJBhr(Object[] args) {
        throw unavailable();
    }

    public static Object[] OqGZCCLxqY(String body, int slotId) {
        throw unavailable();
    }

    public static String UyqbOaUeMm() {
        throw unavailable();
    }
}
