package app.di;

import kotlinx.serialization.json.Json;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class ConfigFactory implements Factory<Json> {
  /**
   * Supplies Json from AppModule.provideJson; a null result throws.
   */
  public static Json provideConfig() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideJson());
  }
}
