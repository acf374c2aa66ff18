/*
 * Sends PubSub log records to the shared ShareRepository: logInfo and logError each fill a pooled
 * LogItemModule with the PubSub tag, the current time and the caller's fields, and then hand it to
 * the repository's log or logError. init stores the Application and initialises the repository
 * only if it is not yet initialised; either way it then starts file logging. startFileLogging runs
 * its body at most once, guarded by the initialized flag, and needs appContext set beforehand.
 */
package pubsub.bridge

import android.app.Application

import com.ximalaya.ting.android.im.imlog.data.LogItemModule

import logging.ShareRepository
import logitem.LogItemPool

/**
 * PubSub 模块日志：调用 [logInfo] / [logError] 写入日志，[init] 初始化文件日志。
 */
object PubSubLogger {

    @JvmField
    val tag = "PubSub"

    @JvmField
    var appContext: Application? = null

    @JvmField
    var initialized = false

    fun init(ctx: Application) {
        // An already initialised repository is reused, so the shared instance is not initialised
        // twice.
        if (ShareRepository.getInstance().isInitialized()) {
            appContext = ctx
            startFileLogging()
            return
        }
        appContext = ctx
        ShareRepository.getInstance().init(ctx)
        startFileLogging()
    }

    /**
     * 写入普通日志；position 以 connName 为前缀。
     */
    fun logInfo(connName: String, submodule: String?, level: String?, position: String?, content: String?) {
        val module: LogItemModule = LogItemPool.getInstance().obtainLogItem()
        module.module = tag
        module.timeStamp = System.currentTimeMillis()
        module.level = level
        module.submodule = submodule
        // connName is joined to position with no separator, and a null position is appended as the
        // text null.
        module.position = connName + position
        module.content = content
        ShareRepository.getInstance().log(module)
    }

    /**
     * 写入错误日志并附带异常；position 以 connName 为前缀。
     */
    fun logError(
        connName: String,
        submodule: String?,
        level: String?,
        position: String?,
        content: String?,
        tr: Throwable?
    ) {
        val module: LogItemModule = LogItemPool.getInstance().obtainLogItem()
        module.module = tag
        module.timeStamp = System.currentTimeMillis()
        module.level = level
        module.submodule = submodule
        module.position = connName + position
        module.content = content
        ShareRepository.getInstance().logError(module, tr)
    }

    fun startFileLogging() {
        if (initialized) return
        initialized = true
        // This assertion throws if startFileLogging is called before init has stored a context.
        val ctx = appContext!!
        ShareRepository.getInstance().startFileLog(
            pubsub.bridge.PubSubLogger.tag,
            ctx.getExternalFilesDir(null)?.absolutePath + "/XmPubSubLog/",
            (50 * 1024 * 1024).toLong(),
            (5 * 1024 * 1024).toLong()
        )
    }
}
