/*
 * Produces the utils.net NetworkInfoProvider through NetworkModule.provideNetworkUtil from the
 * Context and the WifiOperatorManagerProxy. The fully qualified type name keeps it apart from the
 * data.api NetworkInfoProvider, which has the same simple name. A null result makes
 * Preconditions.checkNotNullFromProvides throw.
 */
package app.di;

import android.content.Context;

import com.galnevex.dalravex.utils.net.NetworkInfoProvider;
import com.galnevex.dalravex.utils.net.WifiOperatorManagerProxy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class NetManagerFactory implements Factory<com.galnevex.dalravex.utils.net.NetworkInfoProvider> {
  public static com.galnevex.dalravex.utils.net.NetworkInfoProvider provideNetManager(Context context,
      WifiOperatorManagerProxy WifiOperatorManagerProxy) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideNetworkUtil(context, WifiOperatorManagerProxy));
  }
}
