package com.galnevex.dalravex.utils.log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

internal object LogUtil {
    /**
     * One thread runs the launched log jobs one at a time, in launch order, so entries from
     * different callers never interleave.
     */
    private val dispatcher = newSingleThreadContext("DalraVex-LogWriter")
    /**
     * SupervisorJob keeps one failed log job from cancelling the scope, so later log calls still
     * run.
     */
    private val scope = CoroutineScope(dispatcher + SupervisorJob())

    private var logManager: LogManager2? = null

    fun initialize(logManager: LogManager2) {
        this.logManager = logManager
    }

    fun log(level: LogLevel2, logModule: LogModule, msg: String, writeToFile: Boolean) {
        scope.launch {
            // Until initialize is called, logManager is null and nothing goes to file.
            if (writeToFile && logManager?.isFileLoggingEnabled == true) {
                FileLogTree.writeLog(logModule.name, msg)
            }

            when (level) {
                LogLevel2.VERBOSE -> b7.a_2.a.q(logModule.name).m(msg)
                LogLevel2.DEBUG -> b7.a_2.a.q(logModule.name).a(msg)
                LogLevel2.INFO -> b7.a_2.a.q(logModule.name).h(msg)
                LogLevel2.WARN -> b7.a_2.a.q(logModule.name).n(msg)
                LogLevel2.ERROR -> b7.a_2.a.q(logModule.name).b(msg)
                LogLevel2.ASSERT -> b7.a_2.a.q(logModule.name).o(msg)
            }
        }
    }
}
