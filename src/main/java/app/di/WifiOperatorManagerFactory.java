/*
 * Creates the WifiOperatorManager through NetworkModule.provideWifiOperatorManager from the
 * Context, WifiOperatorManagerProxy, NtpTimeManager and ApiService, passed in that order. The
 * proxy is the same WifiOperatorManagerProxy type that NetConfigFactory supplies and
 * NetManagerFactory also consumes. A null result makes Preconditions.checkNotNullFromProvides
 * throw.
 */
package app.di;

import android.content.Context;

import com.galnevex.dalravex.data.api.ApiService;
import com.galnevex.dalravex.utils.net.WifiOperatorManager;
import com.galnevex.dalravex.utils.net.WifiOperatorManagerProxy;
import com.galnevex.dalravex.utils.ntp.NtpTimeManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class WifiOperatorManagerFactory implements Factory<WifiOperatorManager> {
  public static WifiOperatorManager provideWifiOperatorManager(Context context,
      WifiOperatorManagerProxy wifiOperatorManagerProxy, NtpTimeManager ntpTimeManager,
      ApiService apiConfig) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideWifiOperatorManager(context, wifiOperatorManagerProxy, ntpTimeManager, apiConfig));
  }
}
