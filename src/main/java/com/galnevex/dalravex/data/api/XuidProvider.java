/*
 * Declares a single accessor that returns an xuid string.
 */
package com.galnevex.dalravex.data.api;

public interface XuidProvider {

    String getXuid();
}
