/*
 * Routes log items to files. init creates the single writer, and startFileLog registers a
 * directory and size limits per module tag. log writes an item only when both exist; otherwise it
 * returns the item to the pool. logError appends a throwable's stack trace to the content first.
 * Every caller shares the one instance.
 */
package logging

import android.app.Application
import android.util.Log
import com.ximalaya.ting.android.im.imlog.data.LogItemModule
import com.ximalaya.ting.android.im.imlog.savelog.XmIMLogWriter
import logconfig.LogConfig
import logitem.LogItemPool
import java.util.concurrent.ConcurrentHashMap

/**
 * File log of the pub/sub SDK: once [init] and [startFileLog] ran for a tag, items whose module is
 * that tag are appended by [XmIMLogWriter] to dated files in the tag's directory; other items are
 * dropped.
 */
class ShareRepository private constructor() {
    @Volatile
    private var writer: XmIMLogWriter? = null
    private val configs = ConcurrentHashMap<String, LogConfig>()

    fun isInitialized() = writer != null

    @Synchronized
    fun init(app: Application) {
        if (writer == null) writer = XmIMLogWriter(app)
    }

    /** Files of at most maxFile bytes, three a day, in dir; maxTotal bounds the directory. */
    fun startFileLog(tag: String, dir: String, maxTotal: Long, maxFile: Long) {
        // putIfAbsent keeps the first config for a tag, so a later call with other limits changes
        // nothing.
        configs.putIfAbsent(tag, LogConfig(dir, maxFile, maxTotal))
    }

    fun log(item: LogItemModule) {
        val target = writer
        val config = item.module?.let { configs[it] }
        // A dropped item is reset and pooled at once, so the caller must not reuse it after this
        // call.
        if (target != null && config != null) target.writeLog(config, item) else LogItemPool.getInstance().recycle(item)
    }

    fun logError(item: LogItemModule, tr: Throwable?) {
        if (tr != null) item.content = item.content + "\n" + Log.getStackTraceString(tr)
        log(item)
    }

    companion object {
        private val instance = ShareRepository()

        @JvmStatic
        fun getInstance() = instance
    }
}
