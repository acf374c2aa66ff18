/*
 * Declares a single accessor that returns a channel string.
 */
package com.galnevex.dalravex.data.api;

public interface ChannelProvider {

    String getChannel();
}
