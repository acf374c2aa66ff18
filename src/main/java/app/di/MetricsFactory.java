package app.di;

import app.metrics.MetricsCollector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class MetricsFactory implements Factory<MetricsCollector> {
  /**
   * Supplies MetricsCollector through AppModule.provideWxApi; a null result throws.
   */
  public static MetricsCollector provideMetrics() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideWxApi());
  }
}
