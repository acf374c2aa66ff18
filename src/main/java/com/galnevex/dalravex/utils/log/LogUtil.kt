/*
 * Moves each log call onto a dedicated single-thread coroutine scope, so the caller's thread does
 * not run the Timber calls. Each job first optionally marks the entry for FileLogTree, then emits
 * it through Timber at the matching priority. Until initialize runs, logManager is null and
 * writeToFile has no effect.
 */
package com.galnevex.dalravex.utils.log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import timber.log.Timber

internal object LogUtil {
    private val dispatcher = newSingleThreadContext("DalraVex-LogWriter")
    /**
     * SupervisorJob keeps one failing log coroutine from cancelling the scope and stopping later
     * entries.
     */
    private val scope = CoroutineScope(dispatcher + SupervisorJob())

    private var logManager: LogManager2? = null

    fun initialize(logManager: LogManager2) {
        this.logManager = logManager
    }

    fun log(level: LogLevel2, logModule: LogModule, msg: String, writeToFile: Boolean) {
        scope.launch {
            // The == true comparison treats a null logManager the same as file logging being
            // disabled.
            if (writeToFile && logManager?.isFileLoggingEnabled == true) {
                FileLogTree.markLogged(logModule.name, msg)
            }

            when (level) {
                LogLevel2.VERBOSE -> Timber.tag(logModule.name).v(msg)
                LogLevel2.DEBUG -> Timber.tag(logModule.name).d(msg)
                LogLevel2.INFO -> Timber.tag(logModule.name).i(msg)
                LogLevel2.WARN -> Timber.tag(logModule.name).w(msg)
                LogLevel2.ERROR -> Timber.tag(logModule.name).e(msg)
                LogLevel2.ASSERT -> Timber.tag(logModule.name).wtf(msg)
            }
        }
    }
}
