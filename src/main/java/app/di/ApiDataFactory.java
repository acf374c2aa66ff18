/*
 * Obtains an XuidInterceptor from NetworkModule.provideXUidInterceptor, given the XuidProvider;
 * Preconditions.checkNotNullFromProvides throws when the module returns null rather than passing
 * it on.
 */
package app.di;

import com.galnevex.dalravex.data.api.XuidInterceptor;
import com.galnevex.dalravex.data.api.XuidProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class ApiDataFactory implements Factory<XuidInterceptor> {
  public static XuidInterceptor provideApiData(XuidProvider api) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideXUidInterceptor(api));
  }
}
