/*
 * Discover feature switch; the static method returns a constant true.
 */
package com.galnevex.dalravex.ui.main.discover;

public abstract class DiscoverFlags {
    public static boolean isDiscoverFeatureEnabled() {
        return true;
    }
}
