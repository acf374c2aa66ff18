/*
 * Installs a process-wide default uncaught-exception handler that writes a plain-text crash report
 * into the crash log directory and then passes the exception on to whichever handler was the
 * default before. install saves that previous handler and sends every uncaught exception to
 * handleCrash. handleCrash logs the crash, calls writeCrashLog, and forwards to the saved handler
 * in a finally block, so forwarding happens even when report writing fails. After each report is
 * written, deleteOldCrashLogs trims the directory to the newest files and removes oversized ones.
 */
package app.crash

import android.content.Context
import android.os.Build
import android.util.Log
import com.galnevex.dalravex.utils.XuidManager
import com.galnevex.dalravex.utils.log.LogModule
import com.galnevex.dalravex.utils.ntp.NtpTimeManager
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.util.Comparator
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.text.SimpleDateFormat

/**
 * 应用崩溃捕获处理器
 * 负责捕获未处理的异常并生成崩溃日志
 */
class CrashHandler(
    private val context: Context,
    private val ntpTimeManager: NtpTimeManager,
    private val xUidManager: XuidManager
) {
    /**
     * Sorts newest first by comparing right to left, so a file modified at 2000 ms comes before
     * one modified at 1000 ms.
     */
    private class CrashFileComparator : Comparator<File> {
        override fun compare(left: File, right: File): Int {
            return right.lastModified().compareTo(left.lastModified())
        }
    }

    /**
     * Holds the default handler from before install; when it is null, handleCrash forwards the
     * crash to nothing.
     */
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null
    /**
     * Lets install run only once per instance. A second run would save this class's own lambda as
     * defaultHandler, and handleCrash would then call itself without end.
     */
    private val installed = AtomicBoolean(false)

    companion object {
        // Number of newest crash_*.log files that deleteOldCrashLogs keeps; with 12 such files,
        // sorted indexes 10 and 11 are deleted.
        private const val MAX_CRASH_LOGS = 10
        // @Volatile makes the reference stored by install visible to other threads.
        @Volatile private var instance: CrashHandler? = null
    }

    /**
     * 安装崩溃处理器
     */
    fun install() {
        if (!installed.compareAndSet(false, true)) return
        instance = this
        // 保存原始的异常处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

        // 设置新的异常处理器
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            handleCrash(thread, throwable)
        }

        LogModule.Crash.info("CrashHandler 初始化完成", true)
    }

    /**
     * Returns the written report file, or null if any step throws; the streams are closed on both
     * paths.
     */
    fun writeCrashLog(thread: Thread, throwable: Throwable): File? {
        var fileWriter: FileWriter? = null
        var printWriter: PrintWriter? = null
        try {
            val crashLogDir = com.galnevex.dalravex.utils.getCrashLogDir(context)
            if (!crashLogDir.exists()) {
                crashLogDir.mkdirs()
            }
            // The same millisecond time feeds both the readable date part and the raw suffix of
            // the name, so two crashes in the same second still get different file names unless
            // their milliseconds match.
            val timestamp = ntpTimeManager.currentTimeMillis()
            val dateFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault())
            val fileName = "crash_${dateFormat.format(Date(timestamp))}_${timestamp}.log"
            val crashLog = File(crashLogDir, fileName)
            // Opens in append mode, so a report that reuses an existing name is added to the end
            // of that file and the earlier text stays.
            fileWriter = FileWriter(crashLog, true)
            printWriter = PrintWriter(fileWriter)

            // 1. 写入崩溃基本信息
            printWriter.println("=".repeat(80))
            printWriter.println("应用崩溃报告")
            printWriter.println("=".repeat(80))
            printWriter.println("崩溃时间: ${dateFormat.format(Date(timestamp))}")
            printWriter.println("时间戳: $timestamp")
            printWriter.println("线程名称: ${thread.name}")
            printWriter.println("线程ID: ${thread.id}")
            printWriter.println("进程ID: ${android.os.Process.myPid()}")
            printWriter.println()

            // 2. 写入设备信息
            printWriter.println("设备信息:")
            printWriter.println("- 设备型号: ${Build.MODEL}")
            printWriter.println("- 制造商: ${Build.MANUFACTURER}")
            printWriter.println("- Android 版本: ${Build.VERSION.RELEASE}")
            printWriter.println("- SDK 版本: ${Build.VERSION.SDK_INT}")
            printWriter.println("- 应用版本: 1.2.2")
            printWriter.println("- 应用版本号: 1002002")
            printWriter.println("- 构建类型: release")
            printWriter.println("- 是否 Debug: false")
            printWriter.println()

            // 3. 写入应用信息
            printWriter.println("应用信息:")
            printWriter.println("- 包名: ${context.packageName}")
            printWriter.println("- 应用名称: ${context.applicationInfo.name}")
            printWriter.println("- 设备ID: ${xUidManager.getXuid2()}") // 添加 XUID 信息
            printWriter.println()

            // 4. 写入异常信息
            printWriter.println("异常信息:")
            printWriter.println("- 异常类型: ${throwable.javaClass.name}")
            printWriter.println("- 异常消息: ${throwable.message}")
            printWriter.println()

            // 5. 写入异常堆栈
            printWriter.println("异常堆栈:")
            val stringWriter = java.io.StringWriter()
            val pw = PrintWriter(stringWriter)
            // Printing into a StringWriter first puts the whole trace, including cause chains,
            // into one println.
            throwable.printStackTrace(pw)
            printWriter.println(stringWriter.toString())

            // 6. 写入所有当前线程的堆栈
            printWriter.println()
            printWriter.println("所有线程堆栈:")
            // Only threads in the crashing thread's group are listed. activeCount is an estimate,
            // so enumerate may fill fewer slots, and the loop skips the null ones.
            val threadGroup = Thread.currentThread().threadGroup
            val activeCount = threadGroup.activeCount()
            val allThreads = arrayOfNulls<Thread>(activeCount)
            threadGroup.enumerate(allThreads)

            for (i in 0 until activeCount) {
                val t = allThreads[i]
                if (t != null) {
                    printWriter.println("线程: ${t.name} (ID: ${t.id})")
                    printWriter.println("状态: ${t.state}")
                    printWriter.println("优先级: ${t.priority}")
                    printWriter.println("是否为守护线程: ${t.isDaemon}")
                    printWriter.println()
                }
            }

            printWriter.println("=".repeat(80))
            // Flushing before cleanup makes this file's length on disk match the full report when
            // deleteOldCrashLogs checks sizes.
            printWriter.flush()

            // Cleanup runs after the new file exists, so the new report counts among the ten that
            // are kept.
            deleteOldCrashLogs()

            // 关闭文件流
            try {
                printWriter.close()
                fileWriter.close()
            } catch (e: Throwable) {
                Log.e("CrashHandler", "关闭文件流失败: ${Log.getStackTraceString(e)}")
            }

            return crashLog
        } catch (e: Throwable) {
            Log.e("CrashHandler", "写入崩溃日志失败: ${Log.getStackTraceString(e)}")
            try {
                printWriter?.close()
                fileWriter?.close()
            } catch (e: Throwable) {
                Log.e("CrashHandler", "关闭文件流失败: ${Log.getStackTraceString(e)}")
            }
            return null
        }
    }

    fun deleteOldCrashLogs() {
        try {
            val crashLogDir = com.galnevex.dalravex.utils.getCrashLogDir(context)
            if (!crashLogDir.exists()) return
            val crashLogs = crashLogDir.listFiles { file ->
                file.isFile && file.name.startsWith("crash_") && file.name.endsWith(".log")
            } ?: return
            if (crashLogs.size > 1) {
                crashLogs.sortWith(CrashFileComparator())
            }
            if (crashLogs.size > MAX_CRASH_LOGS) {
                for (i in MAX_CRASH_LOGS until crashLogs.size) {
                    crashLogs[i].delete()
                }
            }
            // The size check covers every listed file, so one over 1 MiB (1,048,576 bytes) is
            // removed even if it is among the newest ten, and that can include the report just
            // written.
            for (log in crashLogs) {
                if (log.length() > 1024 * 1024) {
                    log.delete()
                }
            }
        } catch (e: Exception) {
            Log.e("CrashHandler", "清理旧崩溃日志失败: ${Log.getStackTraceString(e)}")
        }
    }

    /**
     * The inner catch takes only Exception; an Error still reaches the finally block, so the
     * previous handler runs in either case.
     */
    fun handleCrash(thread: Thread, throwable: Throwable) {
        try {
            try {
                LogModule.Crash.error("应用发生崩溃: ${thread.name}", true)
                val crashLog = writeCrashLog(thread, throwable)
                LogModule.Crash.error("崩溃日志已保存到: ${crashLog?.absolutePath}", true)
            } catch (e: Exception) {
                Log.e("CrashHandler", "处理崩溃时发生异常: ${Log.getStackTraceString(e)}")
            }
        } finally {
            // Forwarding the crash lets the earlier default handler finish the process as it
            // normally would.
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }

    /**
     * 空操作
     */
    fun reset() {
    }
}
