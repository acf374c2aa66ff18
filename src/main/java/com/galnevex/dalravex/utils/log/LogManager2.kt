/*
 * Plants Timber trees on request: a DebugTree for console output and a FileLogTree for file
 * output, keeping the file tree so its level can be changed later. LogUtil reads
 * isFileLoggingEnabled to decide whether entries are marked for the file log.
 */
package com.galnevex.dalravex.utils.log

import android.content.Context
import com.galnevex.dalravex.utils.ntp.NtpTimeManager
import timber.log.Timber

class LogManager2(
    private val ntpTimeManager: NtpTimeManager,
) {

    var isFileLoggingEnabled = false
        private set

    private lateinit var fileLogger: FileLogTree

    fun enable(
        context: Context,
        consoleEnabled: Boolean = false,
        fileEnabled: Boolean = false,
        maxFileSize: Long = 1024 * 1024,
    ) {
        if (consoleEnabled) {
            Timber.plant(Timber.DebugTree())
        }

        if (fileEnabled) {
            val tree = FileLogTree(context.applicationContext, maxFileSize, ntpTimeManager)

            Timber.plant(tree)
            isFileLoggingEnabled = true
            fileLogger = tree
        }
    }

    fun applyFileLogLevel(level: Int) {
        // This guard is needed because fileLogger is lateinit and stays unset unless enable ran
        // with fileEnabled true.
        if (isFileLoggingEnabled) {
            fileLogger.setLogLevel(level)
        }
    }

}
