package com.galnevex.dalravex.data.setting.usecase;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Adds observeCacheSize on top of the repository's settings and cache operations.
 */
public interface SettingUseCase {
   Flow observeSettings();

   Flow observeCacheSize();

   Object loadSettings(Continuation continuation);

   Object setTheme(String themeName, Continuation continuation);

   Object setLanguage(String languageCode, Continuation continuation);

   Object setNotificationEnabled(boolean enabled, Continuation continuation);

   Object clearCache(Continuation continuation);
}
