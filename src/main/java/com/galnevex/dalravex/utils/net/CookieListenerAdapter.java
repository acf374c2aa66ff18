/*
 * Marker implementation for TimeoutHttpClient that only keeps a reference to the
 * NetworkInitializer that owns it.
 */
package com.galnevex.dalravex.utils.net;

import app.http.TimeoutHttpClient;

public final class CookieListenerAdapter implements TimeoutHttpClient.Marker {
    public final NetworkInitializer owner;

    public CookieListenerAdapter(NetworkInitializer owner) {
        this.owner = owner;
    }
}
