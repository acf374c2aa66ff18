/*
 * Obtains the HttpStatusInterceptor from NetworkModule.provideHttpStatusInterceptor, passing the
 * UserLocalDataSource before the Context as that method takes them;
 * Preconditions.checkNotNullFromProvides throws if the module returns null.
 */
package app.di;

import android.content.Context;

import com.galnevex.dalravex.data.api.HttpStatusInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import userdata.UserLocalDataSource;

public abstract class HttpStatusInterceptorFactory implements Factory<HttpStatusInterceptor> {
  public static HttpStatusInterceptor provideHttpStatusInterceptor(
      UserLocalDataSource configRepository, Context context) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideHttpStatusInterceptor(configRepository, context));
  }
}
