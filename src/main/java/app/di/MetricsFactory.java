package app.di;

import app.metrics.WeChatConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class MetricsFactory implements Factory<WeChatConfig> {
  /**
   * Supplies WeChatConfig through AppModule.provideWxApi; a null result throws.
   */
  public static WeChatConfig provideMetrics() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideWxApi());
  }
}
