/*
 * Suspends until the "privacy_agreed" flow emits its first value, then returns it.
 */
package com.galnevex.dalravex.utils

import com.galnevex.dalravex.data.DataStoreManager
import kotlinx.coroutines.flow.first

suspend fun readPrivacyAgreed(dataStoreManager: DataStoreManager):Boolean{
    return dataStoreManager.getBoolean("privacy_agreed").first()
}
