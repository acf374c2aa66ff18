/*
 * Assembles a CookieManager by forwarding six collaborators unchanged and in this order to
 * AppModule.provideCookieManager: Context, DebugManager, XuidManager, UserLocalDataSource,
 * SettingDataSource and the utils.net NetworkInfoProvider. Preconditions.checkNotNullFromProvides
 * throws if the module returns null, so a caller never receives a null CookieManager from this
 * method.
 */
package app.di;

import android.content.Context;

import com.galnevex.dalravex.data.debug.DebugManager;
import com.galnevex.dalravex.data.setting.source.SettingDataSource;
import com.galnevex.dalravex.utils.XuidManager;
import com.galnevex.dalravex.utils.net.CookieManager;
import com.galnevex.dalravex.utils.net.NetworkInfoProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import userdata.UserLocalDataSource;

public abstract class CookieManagerFactory implements Factory<CookieManager> {
  public static CookieManager provideCookieManager(Context application,
      DebugManager debugManager, XuidManager xuidManager,
      UserLocalDataSource configRepository, SettingDataSource settingDataSource,
      NetworkInfoProvider netManger) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCookieManager(application, debugManager, xuidManager, configRepository, settingDataSource, netManger));
  }
}
