/*
 * Obtains a ConfigSignatureFactory from NetworkModule.provideRequestHeaders, passing the Context,
 * CookieManager, XuidManager and UserLocalDataSource in that order. The arguments are positional
 * and must stay in step with the module method, and a null result makes
 * Preconditions.checkNotNullFromProvides throw.
 */
package app.di;

import android.content.Context;

import app.sync.ConfigSignatureFactory;

import com.galnevex.dalravex.utils.XuidManager;
import com.galnevex.dalravex.utils.net.CookieManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import userdata.UserLocalDataSource;

public abstract class CookieStoreFactory implements Factory<ConfigSignatureFactory> {
  public static ConfigSignatureFactory provideCookieStore(Context context,
      CookieManager cookieStore, XuidManager manager,
      UserLocalDataSource configRepository) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRequestHeaders(context, cookieStore, manager, configRepository));
  }
}
