/*
 * Builds the Ktor HttpClient by passing the HttpClientFactory to NetworkModule.provideKtorClient;
 * Preconditions.checkNotNullFromProvides rejects a null result with an exception.
 */
package app.di;

import com.galnevex.dalravex.data.api.HttpClientFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.ktor.client.HttpClient;

public abstract class KtorClientFactory implements Factory<HttpClient> {
  public static HttpClient provideKtorClient(HttpClientFactory factory) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideKtorClient(factory));
  }
}
