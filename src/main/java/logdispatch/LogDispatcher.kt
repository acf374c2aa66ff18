/*
 * A process-wide singleton created eagerly in its companion. Its one method hands each written
 * item back to LogItemPool for reuse.
 */
package logdispatch

import com.ximalaya.ting.android.im.imlog.data.LogItemModule
import logitem.LogItemPool

/** Told when an item has been written; the item goes back to its pool. */
class LogDispatcher private constructor() {
    fun onLogWritten(item: LogItemModule) = LogItemPool.getInstance().recycle(item)

    companion object {
        private val instance = LogDispatcher()

        @JvmStatic
        fun getInstance() = instance
    }
}
