package app.di;

import app.config.ConfigHolder;

import android.content.Context;

import com.galnevex.dalravex.data.DataStoreManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class DataStoreManagerFactory implements Factory<DataStoreManager> {
  /**
   * AppModule builds DataStoreManager from the application context and ConfigHolder; a null result
   * throws.
   */
  public static DataStoreManager provideDataStoreManager(Context application,
      ConfigHolder config) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDataStoreManager(application, config));
  }
}
