package app.di;

import app.config.ConfigHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class ConfigFactory implements Factory<ConfigHolder> {
  /**
   * Supplies ConfigHolder from AppModule.provideJson; a null result throws.
   */
  public static ConfigHolder provideConfig() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideJson());
  }
}
