/*
 * Builds a ChannelInterceptor by passing the ChannelProvider to NetworkModule.provideApiClient;
 * Preconditions.checkNotNullFromProvides turns a null result into an exception instead of an
 * injected null.
 */
package app.di;

import com.galnevex.dalravex.data.api.ChannelInterceptor;
import com.galnevex.dalravex.data.api.ChannelProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class ApiClientFactory implements Factory<ChannelInterceptor> {
  public static ChannelInterceptor provideApiClient(ChannelProvider api) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideApiClient(api));
  }
}
