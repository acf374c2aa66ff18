/*
 * Builds one OkHttpClient per provider instance on first use and returns that same client
 * afterwards. getClient goes through getLazyClient to the lazy value, whose initializer calls
 * createClient, which calls buildClient.
 */
package com.galnevex.dalravex.data.api;

import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class OkHttpClientProvider {

    /**
     * Kotlin's lazy defaults to synchronized mode, so concurrent first calls still build only one
     * client.
     */
    public final Lazy client = LazyKt.lazy(() -> createClient(this));

    public final OkHttpClient getClient() {
        return getLazyClient();
    }

    public static final OkHttpClient createClient(OkHttpClientProvider provider) {
        return provider.buildClient();
    }

    /**
     * Calling this directly builds a new client each time, and only the lazy path caches one. The
     * pool keeps up to 100 idle connections for 30 seconds, and the interceptor logs nothing at
     * level NONE.
     */
    public final OkHttpClient buildClient() {
        return new OkHttpClient.Builder()
            .connectTimeout(15L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(15L, TimeUnit.SECONDS).connectionPool(
                new ConnectionPool(100, 30L, TimeUnit.SECONDS)
            ).addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)).build();
    }

    public final OkHttpClient getLazyClient() {
        return (OkHttpClient) this.client.getValue();
    }
}
