/*
 * Defines named log sources whose helpers send every message to LogUtil.log under that source's
 * tag. Each helper picks a LogLevel2 and forwards the writeToFile flag. Only error defaults the
 * flag to true, so errors are marked for the file log unless the caller opts out, while debug,
 * info and warn are not marked by default. Marking also requires file logging to be enabled in
 * LogManager2.
 */
package com.galnevex.dalravex.utils.log

/**
 * name is the tag every entry is logged under. It can differ from the object name, as in WebView →
 * "DalraVexWebView".
 */
internal sealed class LogModule(val name: String) {

    data object PubSub : LogModule("PubSubManager")

    data object ChatList : LogModule("ChatList")

    data object Character : LogModule("Character")

    data object Debug : LogModule("Debug")

    data object Memory : LogModule("Memory")

    data object Network : LogModule("Network")

    data object Crash : LogModule("Crash")

    data object ConfigureCenter : LogModule("ConfigureCenter")

    data object Log : LogModule("Log")

    data object Trace : LogModule("Trace")

    data object Setting : LogModule("Setting")

    data object MessageCenter : LogModule("MessageCenter")

    data object MessageDb : LogModule("MessageDb")

    data object MessageRemoteMediator : LogModule("MessageRemoteMediator")

    data object Coil : LogModule("Coil")

    data object Route : LogModule("Route")

    data object Cookie : LogModule("Cookie")

    data object Lifecycle : LogModule("Lifecycle")

    data object WebView : LogModule("DalraVexWebView")

    data object Push : LogModule("DalraVexPush")

    data object Login : LogModule("Login")

    data object Channel : LogModule("Channel")

    data object Serialization : LogModule("Serialization")

    /**
     * No verbose or assert helper exists here, so those levels are reachable only through log.
     */
    fun debug(msg: String, writeToFile: Boolean = false) {
        log(LogLevel2.DEBUG, msg, writeToFile)
    }

    fun info(msg: String, writeToFile: Boolean = false) {
        log(LogLevel2.INFO, msg, writeToFile)
    }

    fun warn(msg: String, writeToFile: Boolean = false) {
        log(LogLevel2.WARN, msg, writeToFile)
    }

    fun error(msg: String, writeToFile: Boolean = true) {
        log(LogLevel2.ERROR, msg, writeToFile)
    }

    /**
     * Returns at once; LogUtil launches the work on its writer thread, so the entry is emitted
     * asynchronously after this call ends.
     */
    fun log(level: LogLevel2, msg: String, writeToFile: Boolean) {
        LogUtil.log(level, this, msg, writeToFile)
    }

}
