/*
 * Builds one archive from a list of source and target pairs on the IO dispatcher. A file's target
 * goes straight to zipFileOrDirectory as its entry path; a directory's children are placed under
 * target plus a slash, dropping the directory's own name. Missing sources are logged and skipped,
 * and false is returned when opening the output or the loop throws.
 */
package com.galnevex.dalravex.utils.log

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipOutputStream

/**
 * 将多个文件和目录压缩到一个zip文件中，支持自定义压缩路径
 *
 * @param zipItems 压缩项列表，每项包含源路径和在zip中的目标路径
 * @param zipPath 输出zip文件路径
 * @return 压缩是否成功
 */
internal suspend fun LogUploadManager.zipMultiple(zipItems: List<Pair<String, String>>, zipPath: String): Boolean = withContext(Dispatchers.IO) {
    var out: ZipOutputStream? = null
    try {
        out = ZipOutputStream(FileOutputStream(File(zipPath)))

        for ((srcPath, targetPath) in zipItems) {
            val file = File(srcPath)
            if (!file.exists()) {
                LogModule.Log.warn("LogUploadManager::zipMultiple() 项目不存在，跳过: $srcPath", true)
                continue
            }
            
            LogModule.Log.info("LogUploadManager::zipMultiple() 压缩项目: $srcPath -> $targetPath", true)

            if (file.isFile) {
                // Example: pair ("/data/a.txt", "logs/b.txt") stores entry logs/b.txt; target
                // "logs/" would give logs/a.txt.
                zipFileOrDirectory(file, targetPath, out)
            } else {
                val entries = file.listFiles()
                entries?.let {
                    for (entry in it) {
                        // Example: pair ("/data/logs", "app") with child file x.log gives entry
                        // app/x.log, and a child folder d adds entries under app/d/.
                        zipFileOrDirectory(entry, "$targetPath/", out)
                    }
                }
            }
        }
        return@withContext true
    } catch (e: Throwable) {
        LogModule.Log.error("LogUploadManager::zipMultiple(items: $zipItems, dest: $zipPath) failed: ${Log.getStackTraceString(e)}", true)
        return@withContext false
    } finally {
        try {
            out?.close()
        } catch (e: Throwable) {
            LogModule.Log.error("LogUploadManager::zipMultiple(items: $zipItems, dest: $zipPath) close out failed: ${Log.getStackTraceString(e)}", true)
        }
    }
}
