/*
 * Supplies LogManager2 from AppModule.provideLogger given the NtpTimeManager, so that manager must
 * exist first; a null result throws through Preconditions.checkNotNullFromProvides.
 */
package app.di;

import com.galnevex.dalravex.utils.log.LogManager2;
import com.galnevex.dalravex.utils.ntp.NtpTimeManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class LogManagerFactory implements Factory<LogManager2> {
  public static LogManager2 provideLogManager(NtpTimeManager ntp) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideLogger(ntp));
  }
}
