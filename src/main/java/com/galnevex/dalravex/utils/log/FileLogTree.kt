/*
 * Writes only pre-marked Timber log entries to per-day files in the app's log directory. A caller
 * marks a tag and message with markLogged. When the same pair is later logged through this tree at
 * or above logLevel, the mark is consumed and one line is appended. A new file is started once the
 * current one passes maxFileSize, and deleteOldLogs prunes files by modification time.
 */
package com.galnevex.dalravex.utils.log

import android.content.Context
import android.util.Log
import com.galnevex.dalravex.utils.getLogDir
import com.galnevex.dalravex.utils.ntp.NtpTimeManager
import timber.log.Timber
import java.io.File
import java.io.FileWriter
import java.security.MessageDigest

class FileLogTree(
    private val context: Context,
    private val maxFileSize: Long,
    private val ntpTimeManager: NtpTimeManager
) : Timber.Tree() {
    companion object {
        // 已标记需要写入文件的日志的哈希
        private val recentKeys = mutableSetOf<String>()

        /**
         * Keys are the 64-character lowercase hex SHA-256 of tag and message joined by a colon, so
         * an equal pair always maps to the same key.
         */
        fun computeKey(tag: String, message: String): String {
            val raw = "$tag:$message"
            return try {
                val md = MessageDigest.getInstance("SHA-256")
                val digest = md.digest(raw.toByteArray())
                digest.joinToString("") { "%02x".format(it) }
            } catch (e: Exception) {
                // 兜底，避免极端情况下异常
                tag.hashCode().toString() + "_" + message.hashCode()
            }
        }

        /**
         * 标记某条日志，使其下一次记录时写入文件。
         */
        fun markLogged(tag: String, message: String) {
            // The set is shared by every instance and thread, so each read and write goes through
            // this lock.
            synchronized(recentKeys) {
                val key = computeKey(tag, message)
                recentKeys.add(key)
            }
        }

        /**
         * 判断当前日志是否已被标记，命中后从集合中移除。
         */
        fun isDuplicate(tag: String?, message: String): Boolean {
            if (tag == null) return false
            synchronized(recentKeys) {
                val key = computeKey(tag, message)
                return if (recentKeys.contains(key)) {
                    recentKeys.remove(key)
                    true
                } else {
                    false
                }
            }
        }
    }


    /** 低于该级别（android.util.Log 的级别常量）的日志不写入文件 */
    private var logLevel = Log.VERBOSE

    fun setLogLevel(level: Int) {
        logLevel = level
    }

    private val logDir: File by lazy {
        context.getLogDir()
    }

    public override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // The level test runs first, so an entry below logLevel does not consume its mark. With
        // logLevel at Log.INFO (4), a marked DEBUG (3) entry returns here and its key stays in the
        // set.
        try {
            // 只有已标记的日志才写入文件
            if (priority < logLevel || !isDuplicate(tag, message)) {
                return
            }
            var logFile = findOrCreateLogFile()
            // Priorities 2 to 7 are the android.util.Log constants VERBOSE to ASSERT, and any
            // other value is written as I.
            val level = when (priority) {
                2 -> 'V'
                3 -> 'D'
                4 -> 'I'
                5 -> 'W'
                6 -> 'E'
                7 -> 'A'
                else -> 'I'
            }
            val time = ntpTimeManager.format("yyyy-MM-dd HH:mm:ss.SSS")
            val msg = "$time $level/$tag: $message${if (t == null) "" else "\n" + Log.getStackTraceString(t)}\n"
            // Appends from different threads on this tree are serialized so their lines do not
            // interleave.
            synchronized(this) {
                FileWriter(logFile, true).use { it.append(msg) }
            }
            // Creating the next file right after the write means the next findOrCreateLogFile call
            // sees it as today's latest file.
            if (logFile.length() > maxFileSize) {
                logFile = createLogFile()
            }
        } catch (e: Exception) {
            // 不抛异常
        }
    }

    fun deleteOldLogs(days: Int) {
        try {
            // The Long literal keeps the product from overflowing Int. For example, days = 7 gives
            // a cutoff of now minus 604,800,000 ms. Every file in logDir is a candidate, not only
            // those named dalravex_log_.
            val cutoff = ntpTimeManager.nowMillis() - days * 24 * 60 * 60 * 1000L
            logDir.listFiles()?.forEach {
                if (it.lastModified() < cutoff) it.delete()
            }
        } catch (e: Exception) {}
    }

    fun createLogFile(): File {
        val fileName = "dalravex_log_${ntpTimeManager.format("yyyy-MM-dd")}_${ntpTimeManager.nowMillis()}.log"
        return File(logDir, fileName).apply { createNewFile() }
    }

    fun findOrCreateLogFile(): File {
        val prefix = "dalravex_log_${ntpTimeManager.format("yyyy-MM-dd")}"
        val files = logDir.listFiles { f -> f.name.startsWith(prefix) && f.isFile } ?: arrayOf()
        // Names differ only in the millisecond suffix, so while the suffixes have the same length,
        // the largest name is the most recently created file.
        val latest = files.maxByOrNull { it.name }
        return if (latest == null || latest.length() > maxFileSize) createLogFile() else latest
    }
}
