/*
 * Returns the AppDatabase that DatabaseModule.provideDatabase builds from the given Context;
 * Preconditions.checkNotNullFromProvides throws if the module yields null.
 */
package app.di;

import android.content.Context;

import com.galnevex.dalravex.data.db.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class AppDatabaseFactory implements Factory<AppDatabase> {
  public static AppDatabase provideAppDatabase(Context appContext) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDatabase(appContext));
  }
}
