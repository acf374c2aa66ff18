/*
 * Suspends until the "launch_count" flow emits its first value, then returns it.
 */
package com.galnevex.dalravex.utils

import com.galnevex.dalravex.data.DataStoreManager
import kotlinx.coroutines.flow.first

suspend fun readLaunchCount(dataStoreManager: DataStoreManager): Int {
    return dataStoreManager.getInt("launch_count").first()
}
