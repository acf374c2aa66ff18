/*
 * Writes one file as a zip entry, or walks a directory depth-first and writes each file beneath
 * it, into a stream the caller owns and closes. zipPath carries the folder prefix built up across
 * recursive calls. Each call logs its own errors instead of throwing, so a failure does not stop
 * the caller's loop.
 */
package com.galnevex.dalravex.utils.log

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * 递归添加文件或目录到zip包中
 */
internal suspend fun LogUploadManager.zipFileOrDirectory(fileOrDirectory: File?, zipPath: String, zipOut: ZipOutputStream) {
    withContext(Dispatchers.IO) {
        //判断是文件还是目录，若是文件直接添加入压缩文件中，若是目录则递归调用添加。
        var ins: FileInputStream? = null
        try {
            // File.length() is 0 for empty or nonexistent files, so those are skipped; for
            // directories its value is unspecified, so a directory reporting 0 is skipped with all
            // its content.
            if (fileOrDirectory == null || fileOrDirectory.length() <= 0) return@withContext

            if (!fileOrDirectory.isDirectory) {
                //文件以“/”为分隔符
                val data = ByteArray(4096)
                var count: Int
                // A zipPath without a trailing slash is used as the whole entry name. With one,
                // the file name is appended: "logs/" plus "a.txt" gives "logs/a.txt". An empty
                // zipPath is the archive root, so the entry is the file name.
                var name = zipPath
                ins = FileInputStream(fileOrDirectory)
                if(zipPath.isEmpty() || zipPath.endsWith("/")) {
                    name += fileOrDirectory.name
                }

                //添加一个ZipEntry到_zipOut中，并指定文件名与压缩包上的路径
                zipOut.putNextEntry(ZipEntry(name))

                //从FileInputStream读取文件内容，并写入ZipOutputStream对象中
                count = ins.read(data)
                // read returns -1 at end of file; each chunk of up to 4096 bytes is written with
                // its exact count, so a short last read adds no stale bytes.
                while (count != -1) {
                    zipOut.write(data, 0, count)
                    count = ins.read(data)
                }

                //关闭当前ZipEntry
                zipOut.closeEntry()
            } else {
                //递归调用子文件夹
                val entries = fileOrDirectory.listFiles()
                entries?.let {
                    for (entry in it) {
                        // The directory's name plus a slash extends the prefix: directory dir with
                        // zipPath "" makes file dir/sub/a.txt the entry dir/sub/a.txt.
                        zipFileOrDirectory(entry, zipPath + fileOrDirectory.name + "/", zipOut)
                    }
                }
            }
        } catch (e: Throwable) {
            LogModule.Log.error("LogUploadManager::zipFileOrDirectory(fileOrDirectory: $fileOrDirectory, zipPath: $zipPath) failed: ${Log.getStackTraceString(e)}", true)
        } finally {
            try {
                // Runs on success and failure alike, so the input file is released even when
                // writing the entry throws.
                ins?.close()
            } catch (e: Throwable) {
                LogModule.Log.error("LogUploadManager::zipFileOrDirectory(fileOrDirectory: $fileOrDirectory, zipPath: $zipPath) close input failed: ${Log.getStackTraceString(e)}", true)
            }
        }
    }
}
