/*
 * Supplies the MessageRepositoryCallback from the no-argument AppModule.provideMessageRepository,
 * so this provider takes no inputs; Preconditions.checkNotNullFromProvides throws on a null
 * result.
 */
package app.di;

import com.galnevex.dalravex.data.message.repository.MessageRepositoryCallback;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class MessageRepositoryFactory implements Factory<MessageRepositoryCallback> {
  public static MessageRepositoryCallback provideMessageRepository() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMessageRepository());
  }
}
