/*
 * Static setters that write a LoginRepository, an NtpTimeManager and a UserLocalDataSource into
 * BaseActivity's fields of matching names. They share no state and need no order. No null check is
 * made, so a null argument is stored as given, and a repeated call overwrites the earlier value.
 */
package com.galnevex.dalravex.architecture.activity;

import com.galnevex.dalravex.data.login.repository.LoginRepository;
import com.galnevex.dalravex.utils.ntp.NtpTimeManager;

import dagger.MembersInjector;

import userdata.UserLocalDataSource;

public abstract class BaseActivityMembersInjector implements MembersInjector {

  public static void injectLoginRepository(BaseActivity instance,
      LoginRepository loginRepository) {
    instance.loginRepository = loginRepository;
  }

  public static void injectNtpTimeManager(BaseActivity instance,
      NtpTimeManager ntpTimeManager) {
    instance.ntpTimeManager = ntpTimeManager;
  }

  public static void injectUserLocalDataSource(BaseActivity instance,
      UserLocalDataSource userLocalDataSource) {
    instance.userLocalDataSource = userLocalDataSource;
  }
}
