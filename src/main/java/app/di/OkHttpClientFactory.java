/*
 * Returns the OkHttpClient that NetworkModule.provideOkHttpClient builds from the
 * OkHttpClientProvider; Preconditions.checkNotNullFromProvides throws if the module returns null.
 */
package app.di;

import com.galnevex.dalravex.data.api.OkHttpClientProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public abstract class OkHttpClientFactory implements Factory<OkHttpClient> {
  public static OkHttpClient provideOkHttpClient(OkHttpClientProvider factory) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(factory));
  }
}
