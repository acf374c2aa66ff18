package app.di;

import kotlinx.serialization.json.Json;

import android.content.Context;

import com.galnevex.dalravex.data.DataStoreManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class DataStoreManagerFactory implements Factory<DataStoreManager> {
  /**
   * AppModule builds DataStoreManager from the application context and Json; a null result
   * throws.
   */
  public static DataStoreManager provideDataStoreManager(Context application,
      Json config) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDataStoreManager(application, config));
  }
}
