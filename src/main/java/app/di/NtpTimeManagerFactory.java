/*
 * Obtains the NtpTimeManager from NetworkModule.provideNtpTimeManager using only the Context; a
 * null returned by the module makes Preconditions.checkNotNullFromProvides throw.
 */
package app.di;

import android.content.Context;

import com.galnevex.dalravex.utils.ntp.NtpTimeManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class NtpTimeManagerFactory implements Factory<NtpTimeManager> {
  public static NtpTimeManager provideNtpTimeManager(Context context) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideNtpTimeManager(context));
  }
}
