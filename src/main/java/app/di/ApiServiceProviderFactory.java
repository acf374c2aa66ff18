/*
 * Obtains the ChannelProvider from NetworkModule.provideChannelProvider using the given Context; a
 * null from the module makes Preconditions.checkNotNullFromProvides throw instead of returning it.
 */
package app.di;

import android.content.Context;

import com.galnevex.dalravex.data.api.ChannelProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class ApiServiceProviderFactory implements Factory<ChannelProvider> {
  public static ChannelProvider provideApiServiceProvider(Context context) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideChannelProvider(context));
  }
}
