/*
 * Holds an optional WifiOperatorManager and reads its cached operator name, returning null until
 * setManager has supplied one.
 */
package com.galnevex.dalravex.utils.net

/**
 * WifiOperatorManager 的代理类，用于获取运营商信息
 */
class WifiOperatorManagerProxy {
    private var wifiOperatorManager: WifiOperatorManager? = null

    fun getOperatorName(): String? {
        return wifiOperatorManager?.cachedOperatorName
    }

    fun setManager(manager: WifiOperatorManager) {
        wifiOperatorManager = manager
    }
}
