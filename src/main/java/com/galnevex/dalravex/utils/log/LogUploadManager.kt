/*
 * Bundles logs for sharing. uploadLogs writes a text file with uid, xuid, time and network details
 * into the cache directory. It then zips the log directory, including crash logs, together with
 * that file into a zip named by uid and time. The result is Success with the zip, or a failure
 * with code -1.
 */
package com.galnevex.dalravex.utils.log

import android.content.Context
import android.util.Log
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.utils.XuidManager
import com.galnevex.dalravex.utils.getLogDir
import com.galnevex.dalravex.utils.net.NetworkInfoProvider
import com.galnevex.dalravex.utils.ntp.NtpTimeManager
import userdata.UserLocalDataSource
import java.io.File

/**
 * 日志打包：把日志目录（含崩溃日志）和一份设备信息打成 zip，放在缓存目录，供分享上传。
 */
class LogUploadManager(
    private val context: Context,
    private val ntpTimeManager: NtpTimeManager,
    private val xuidManager: XuidManager,
    private val userLocalDataSource: UserLocalDataSource,
    private val networkInfoProvider: NetworkInfoProvider,
) {

    suspend fun uploadLogs(): DalraVexResult<File> {
        // The time is taken once, so the info file and the zip name carry the same value. The
        // pattern has no characters that are illegal in file names.
        val time = ntpTimeManager.format("yyyyMMdd_HHmmss")
        // The uid is read once from the flow's current value and is used both inside the info file
        // and in the zip name.
        val uid = userLocalDataSource.userIdFlow.value
        return try {
            // The fixed file name means each call overwrites the previous device_info.txt.
            val info = File(context.cacheDir, "device_info.txt").apply {
                writeText(
                    "uid=$uid\nxuid=${xuidManager.getXuid2()}\ntime=$time\n" +
                        "network=${networkInfoProvider.getNetworkTypeName(context)}\n" +
                        "operator=${networkInfoProvider.getOperatorName(context)}\n"
                )
            }
            val zipFile = File(context.cacheDir, "dalravex_log_${uid}_$time.zip")
            // zipMultiple receives pairs of source path and entry name: the log directory goes
            // under "log" and the info file under its own name. It reports the outcome as a
            // Boolean.
            val ok = zipMultiple(listOf(context.getLogDir().path to "log", info.path to info.name), zipFile.path)
            if (ok) DalraVexResult.Success(zipFile, "日志打包完成") else DalraVexResult.failure(-1, "日志打包失败")
        } catch (e: Exception) {
            // Exceptions thrown while writing or zipping are logged with their stack trace. They
            // are then returned as failure -1 carrying the exception message, which may be null.
            LogModule.Log.error("LogUploadManager::uploadLogs() failed: ${Log.getStackTraceString(e)}")
            DalraVexResult.failure(-1, e.message)
        }
    }
}
