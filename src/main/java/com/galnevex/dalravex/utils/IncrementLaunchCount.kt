/*
 * Stores DeviceUtil.launchCount plus one under the "launch_count" key via dataStoreManager.
 */
package com.galnevex.dalravex.utils

import com.galnevex.dalravex.data.DataStoreManager

suspend fun incrementLaunchCount(dataStoreManager: DataStoreManager) {
    val launchCount = DeviceUtil.launchCount + 1
    dataStoreManager.putInt("launch_count", launchCount)
}
