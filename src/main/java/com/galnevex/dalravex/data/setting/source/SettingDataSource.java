package com.galnevex.dalravex.data.setting.source;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Offers the same settings operations as SettingRepository, minus cache clearing.
 */
public interface SettingDataSource {
   Flow observeSettings();

   Object loadSettings(Continuation continuation);

   Object setTheme(String themeName, Continuation continuation);

   Object setLanguage(String languageCode, Continuation continuation);

   Object setNotificationEnabled(boolean enabled, Continuation continuation);
}
