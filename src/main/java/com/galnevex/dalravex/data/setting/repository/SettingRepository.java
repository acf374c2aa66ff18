package com.galnevex.dalravex.data.setting.repository;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Mirrors SettingDataSource and adds clearCache, which SettingSecondarySource also declares.
 */
public interface SettingRepository {
   Flow observeSettings();

   Object loadSettings(Continuation continuation);

   Object setTheme(String themeName, Continuation continuation);

   Object setLanguage(String languageCode, Continuation continuation);

   Object setNotificationEnabled(boolean enabled, Continuation continuation);

   Object clearCache(Continuation continuation);
}
