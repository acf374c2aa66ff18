/*
 * Hands the given Context to AppModule.provideAnrDetector and returns its AnrDetector;
 * Preconditions.checkNotNullFromProvides throws if that result is null.
 */
package app.di;

import android.content.Context;

import com.galnevex.dalravex.utils.crash.AnrDetector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class AnrDetectorFactory implements Factory<AnrDetector> {
  public static AnrDetector provideAnrDetector(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAnrDetector(context));
  }
}
