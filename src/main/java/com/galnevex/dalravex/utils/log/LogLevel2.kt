/*
 * Six severity levels; LogUtil.log maps each onto the matching Timber call, from VERBOSE to v
 * through ASSERT to wtf.
 */
package com.galnevex.dalravex.utils.log

sealed class LogLevel2 {

    data object VERBOSE : LogLevel2()

    data object DEBUG : LogLevel2()

    data object INFO : LogLevel2()

    data object WARN : LogLevel2()

    data object ERROR : LogLevel2()

    data object ASSERT : LogLevel2()

}
