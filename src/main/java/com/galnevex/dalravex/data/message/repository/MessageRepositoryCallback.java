/*
 * Contract for taking a MessageRepository on attach and releasing it on detach.
 */
package com.galnevex.dalravex.data.message.repository;

public interface MessageRepositoryCallback {
   void attachRepository(MessageRepository repository);

   void detachRepository();
}
