/*
 * Returns the WifiOperatorManagerProxy built by the parameterless
 * NetworkModule.provideWifiOperatorProxy; Preconditions.checkNotNullFromProvides throws when it
 * returns null.
 */
package app.di;

import com.galnevex.dalravex.utils.net.WifiOperatorManagerProxy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class NetConfigFactory implements Factory<WifiOperatorManagerProxy> {
  public static WifiOperatorManagerProxy provideNetConfig() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideWifiOperatorProxy());
  }
}
