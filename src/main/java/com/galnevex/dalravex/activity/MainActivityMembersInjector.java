/*
 * Static setters that write a DataStoreManager and a MessageRepository into MainActivity's fields
 * of the same names. No null check is made, and a repeated call overwrites the earlier value.
 */
package com.galnevex.dalravex.activity;

import com.galnevex.dalravex.data.DataStoreManager;
import com.galnevex.dalravex.data.message.repository.MessageRepository;

import dagger.MembersInjector;

public abstract class MainActivityMembersInjector implements MembersInjector {

  public static void injectDataStoreManager(MainActivity instance, DataStoreManager dataStoreManager) {
    instance.dataStoreManager = dataStoreManager;
  }

  public static void injectMessageRepository(MainActivity instance,
      MessageRepository messageRepository) {
    instance.messageRepository = messageRepository;
  }
}
