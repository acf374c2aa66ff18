/*
 * Creates the DebugManager through AppModule.provideDebugManager from the application Context and
 * the DataStoreManager, so a DataStoreManager has to be available first; a null result throws
 * through Preconditions.checkNotNullFromProvides.
 */
package app.di;

import android.content.Context;

import com.galnevex.dalravex.data.DataStoreManager;
import com.galnevex.dalravex.data.debug.DebugManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class DebugManagerFactory implements Factory<DebugManager> {
  public static DebugManager provideDebugManager(Context application,
      DataStoreManager dataStoreManager) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDebugManager(application, dataStoreManager));
  }
}
