/*
 * Creates the UserLocalDataSource through AppModule.provideUserLocalDataSource from the
 * DataStoreManager, NtpTimeManager and MessageRepositoryCallback. The cookie, request-header, HTTP
 * status, network-monitor and pub-sub factories here all take this result as an input. A null
 * result throws.
 */
package app.di;

import com.galnevex.dalravex.data.DataStoreManager;
import com.galnevex.dalravex.data.message.repository.MessageRepositoryCallback;
import com.galnevex.dalravex.utils.ntp.NtpTimeManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import userdata.UserLocalDataSource;

public abstract class RepositoryFactory implements Factory<UserLocalDataSource> {
  public static UserLocalDataSource provideRepository(DataStoreManager dataStoreManager,
      NtpTimeManager ntpTimeManager,
      MessageRepositoryCallback messageRepositoryCallback) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUserLocalDataSource(dataStoreManager, ntpTimeManager, messageRepositoryCallback));
  }
}
