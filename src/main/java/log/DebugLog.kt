/*
 * Every level method goes through write. ERROR lines, and any line with a throwable, go to Log.e;
 * everything else, including verbose, info and warn, goes to Log.d. The level name is then
 * forwarded to the listener, if one is set.
 */
package log

import android.util.Log
import logging.LogListener

/**
 * Log of the connection modules: logcat, and the [listener] the pub/sub service sets (its file log).
 */
object DebugLog {
    /**
     * Volatile, so a listener set on one thread is seen by loggers on other threads.
     */
    @JvmStatic
    @Volatile
    var listener: LogListener? = null

    @JvmStatic
    fun verbose(tag: String, msg: String) = write(tag, "VERBOSE", msg, null)

    @JvmStatic
    fun debug(tag: String, msg: String) = write(tag, "DEBUG", msg, null)

    @JvmStatic
    fun info(tag: String, msg: String) = write(tag, "INFO", msg, null)

    @JvmStatic
    fun warn(tag: String, msg: String) = write(tag, "WARN", msg, null)

    /** A step of a connect, written only when that connect asked for its steps ([print]). */
    @JvmStatic
    fun log(print: Boolean, tag: String, msg: String) {
        if (print) write(tag, "DEBUG", msg, null)
    }

    @JvmStatic
    fun error(tag: String, msg: String, tr: Throwable?) = write(tag, "ERROR", msg, tr)

    private fun write(tag: String, level: String, msg: String, tr: Throwable?) {
        if (tr != null || level == "ERROR") Log.e(tag, msg, tr) else Log.d(tag, msg)
        // The listener is read once through ?., so a listener cleared in the meantime is not
        // called. The tag is passed as the business tag, with a fixed subsystem and category.
        listener?.log(tag, "IMCore", "connection", level, msg, tr)
    }
}
