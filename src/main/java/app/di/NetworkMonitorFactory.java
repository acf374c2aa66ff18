/*
 * Creates the NetworkInitializer through AppModule.provideNetworkRequester from the Context, the
 * OkHttpClient and the UserLocalDataSource, so both of those must be resolved before this one;
 * Preconditions.checkNotNullFromProvides throws on a null result.
 */
package app.di;

import android.content.Context;

import com.galnevex.dalravex.utils.net.NetworkInitializer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

import userdata.UserLocalDataSource;

public abstract class NetworkMonitorFactory implements Factory<NetworkInitializer> {
  public static NetworkInitializer provideNetworkMonitor(Context context,
      OkHttpClient networkClient, UserLocalDataSource userLocalDataSource) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideNetworkRequester(context, networkClient, userLocalDataSource));
  }
}
