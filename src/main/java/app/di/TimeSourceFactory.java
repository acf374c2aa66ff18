/*
 * Supplies a CrashHandler from AppModule.provideSessionManager, given the application Context,
 * NtpTimeManager and XuidManager; the type produced is CrashHandler, and a null result throws
 * through Preconditions.checkNotNullFromProvides.
 */
package app.di;

import android.content.Context;

import app.crash.CrashHandler;

import com.galnevex.dalravex.utils.XuidManager;
import com.galnevex.dalravex.utils.ntp.NtpTimeManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class TimeSourceFactory implements Factory<CrashHandler> {
  public static CrashHandler provideTimeSource(Context application,
      NtpTimeManager ntp, XuidManager xuidManager) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSessionManager(application, ntp, xuidManager));
  }
}
