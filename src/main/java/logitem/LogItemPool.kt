/*
 * Holds reset log items in a lock-free queue for reuse; obtainLogItem makes a new one when the
 * queue is empty.
 */
package logitem

import com.ximalaya.ting.android.im.imlog.data.LogItemModule
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Reuses log items: an item comes back through [recycle] once it is written (or dropped).
 */
class LogItemPool private constructor() {
    private val pool = ConcurrentLinkedQueue<LogItemModule>()

    fun obtainLogItem(): LogItemModule = pool.poll() ?: LogItemModule()

    fun recycle(item: LogItemModule) {
        item.reset()
        // Every recycled item is reset, but once 50 are pooled, further items are left to the
        // garbage collector.
        if (pool.size < MAX_SIZE) pool.offer(item)
    }

    companion object {
        private const val MAX_SIZE = 50
        private val instance = LogItemPool()

        @JvmStatic
        fun getInstance() = instance
    }
}
