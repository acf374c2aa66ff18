/*
 * Packs one file, or the direct children of one directory, into a new zip archive at dest on the
 * IO dispatcher. Each item goes through zipFileOrDirectory with an empty base path, so children
 * sit at the archive root and the directory's own name is left out.
 */
package com.galnevex.dalravex.utils.log

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipOutputStream

/**
 * 递归添加文件或目录到zip包中
 */
internal suspend fun LogUploadManager.zip(src: String, dest: String) :Boolean = withContext(Dispatchers.IO) {
    var out: ZipOutputStream? = null
    try {
        val fileOrDirectory = File(src)
        out = ZipOutputStream(FileOutputStream(File(dest)))
        if (fileOrDirectory.isFile) {
            zipFileOrDirectory(fileOrDirectory, "", out)
        } else {
            // listFiles gives null for a missing or unreadable src; then an empty archive is still
            // written and true returned.
            val entries = fileOrDirectory.listFiles()
            entries?.let {
                for (entry in it) {
                    zipFileOrDirectory(entry, "", out)
                }
            }
        }
        return@withContext true
    } catch (e: Throwable) {
        LogModule.Log.error("LogUploadManager::zip(src: $src, dest: $dest) failed: ${Log.getStackTraceString(e)}", true)
        return@withContext false
    } finally {
        try {
            out?.close()
        } catch (e: Throwable) {
            LogModule.Log.error("LogUploadManager::zip(src: $src, dest: $dest) close out failed: ${Log.getStackTraceString(e)}", true)
        }
    }
}
