/*
 * Produces the data.api NetworkInfoProvider from the utils.net NetworkInfoProvider through
 * NetworkModule.provideApiHelper; the two types share only a simple name, and a null result
 * throws.
 */
package app.di;

import com.galnevex.dalravex.data.api.NetworkInfoProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class ApiRequestFactory implements Factory<NetworkInfoProvider> {
  public static NetworkInfoProvider provideApiRequest(
      com.galnevex.dalravex.utils.net.NetworkInfoProvider netManger) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideApiHelper(netManger));
  }
}
