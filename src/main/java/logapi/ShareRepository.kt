/*
 * Storage contract: writeLog writes an item under a given config, and writeCrash records a
 * thread's throwable with its origin and text, optionally into a given file.
 */
package logapi

import com.ximalaya.ting.android.im.imlog.data.LogItemModule
import logconfig.LogConfig
import java.io.File

/** Writes log items (and crash lines) to files. */
interface ShareRepository {
    fun writeLog(config: LogConfig, item: LogItemModule)

    fun writeCrash(thread: Thread, throwable: Throwable, fromClass: String, message: String, logFile: File?)
}
