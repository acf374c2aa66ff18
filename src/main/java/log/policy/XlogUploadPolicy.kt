/*
 * Both paths are fixed at construction from this process's short name, for example "xlog_main" and
 * "xloggo/xlog_main" under filesDir. write appends to a single file and uses flushAsked to track
 * whether a fast flush is already pending for it. onFilesReady replays each ready file line by
 * line into the uploader and then deletes it. Storage and reporting are always enabled.
 */
package log.policy

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.logupload.LogConfig
import app.logupload.LogUploader2
import java.io.File
import log.file.ProcessNames
import logging.XlogManager

/**
 * 日志落盘与上报策略：日志按行写入本进程的 xloggo 目录，文件被 LogFileObserver 移出并就绪后
 * 逐条交给上传器（LogUploader2）分批上传并删除；实时日志直接交给上传器。
 * 通用参数、密钥与 HTTP 客户端取自 [uploadConfig]。
 */
class XlogUploadPolicy(context: Context, uploadConfig: LogConfig) : LogPolicy {
    private val process = ProcessNames.getProcessName(context)
    private val xlogDir = File(context.filesDir, "xlog_$process")
    private val xloggoDir = File(context.filesDir, "xloggo/xlog_$process")
    private val uploader = LogUploader2(context, uploadConfig, Handler(Looper.getMainLooper()))
    private var flushAsked = false

    override fun isStorageEnabled() = true

    override fun isAllowed() = true

    override fun getXlogPath(): String = xlogDir.path

    override fun getXloggoPath(): String = xloggoDir.path

    @Synchronized
    override fun write(type: String?, subType: String?, content: String?) {
        // Null content is dropped, and no file is created for it.
        content ?: return
        // 文件名须以 xmlog 开头，否则会被 FileUtils.cleanUnformalFiles 清掉
        val file = File(xloggoDir.apply { mkdirs() }, "xmlog_$process.xlog")
        // The new-file test below compares the file length with the content's UTF-8 byte count,
        // which appendText also uses. Writing 40 bytes to a fresh file leaves a length of 40,
        // which resets flushAsked.
        file.appendText(content)
        // 本次写入新建了文件（上一个已移出上报）：没有待办的快速刷新了
        if (file.length() == content.toByteArray().size.toLong()) flushAsked = false
        // 文件里第一条不是上传器回执（xlogMonitor）的日志排一次快速刷新，到时由 LogFileObserver 把它移出并上报；
        // 回执不排，否则上报成功写回执、回执又被上报，空闲的 app 也上传不停
        if (type != "xlogMonitor" && !flushAsked) {
            flushAsked = true
            XlogManager.enableFastFlush()
        }
    }

    /**
     * A null entry is ignored.
     */
    override fun writeRealtime(entry: XlogManager.LogEntry?) {
        entry?.let { uploader.onReport(it) }
    }

    override fun onFilesReady(files: List<*>?) {
        // Entries that are not File objects are skipped, and lines that fromString turns into null
        // are dropped. Each file is deleted after all of its lines have been handed over, whether
        // or not any of them parsed.
        files?.filterIsInstance<File>()?.forEach { file ->
            file.forEachLine { line -> XlogManager.LogEntry.fromString(line)?.let { uploader.onReport(it) } }
            file.delete()
        }
    }
}
