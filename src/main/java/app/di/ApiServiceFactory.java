/*
 * Produces the XuidProvider from the XuidManager through NetworkModule.provideXUidProvider;
 * Preconditions.checkNotNullFromProvides throws on a null result, so no null is handed to the code
 * that injects it.
 */
package app.di;

import com.galnevex.dalravex.data.api.XuidProvider;
import com.galnevex.dalravex.utils.XuidManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class ApiServiceFactory implements Factory<XuidProvider> {
  public static XuidProvider provideApiService(XuidManager xuidManager) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideXUidProvider(xuidManager));
  }
}
