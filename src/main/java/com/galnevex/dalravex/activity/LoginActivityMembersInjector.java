/*
 * Static setters that write a DataStoreManager and a MessageRepository into LoginActivity's fields
 * of the same names. No null check is made, and a repeated call overwrites the earlier value.
 */
package com.galnevex.dalravex.activity;

import com.galnevex.dalravex.data.DataStoreManager;
import com.galnevex.dalravex.data.message.repository.MessageRepository;

import dagger.MembersInjector;

public abstract class LoginActivityMembersInjector implements MembersInjector {

  public static void injectDataStoreManager(LoginActivity instance, DataStoreManager dataStoreManager) {
    instance.dataStoreManager = dataStoreManager;
  }

  public static void injectMessageRepository(LoginActivity instance,
      MessageRepository messageRepository) {
    instance.messageRepository = messageRepository;
  }
}
