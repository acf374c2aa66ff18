/*
 * Builds the PubSubManager by forwarding the Context, UserLocalDataSource, XuidManager, utils.net
 * NetworkInfoProvider and DebugManager to AppModule.providePubSubManager in exactly that order.
 * Each of those must be provided first, and Preconditions.checkNotNullFromProvides throws if the
 * module returns null.
 */
package app.di;

import android.content.Context;

import com.galnevex.dalravex.data.debug.DebugManager;
import com.galnevex.dalravex.pubsub.PubSubManager;
import com.galnevex.dalravex.utils.XuidManager;
import com.galnevex.dalravex.utils.net.NetworkInfoProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import userdata.UserLocalDataSource;

public abstract class PubSubManagerFactory implements Factory<PubSubManager> {
  public static PubSubManager providePubSubManager(Context context,
      UserLocalDataSource configRepository, XuidManager xuidManager,
      NetworkInfoProvider netManger, DebugManager debug) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePubSubManager(context, configRepository, xuidManager, netManger, debug));
  }
}
