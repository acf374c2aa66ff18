package com.galnevex.dalravex.data.setting.source;

import kotlin.coroutines.Continuation;

/**
 * Declares only clearCache, kept apart from the main settings source.
 */
public interface SettingSecondarySource {
   Object clearCache(Continuation continuation);
}
