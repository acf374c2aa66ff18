/*
 * Main contract feature check that returns true with no conditions.
 */
package com.galnevex.dalravex.ui.main.contract;

public abstract class MainContractFlags {
    public static boolean isMainContractFeatureEnabled() {
        return true;
    }
}
