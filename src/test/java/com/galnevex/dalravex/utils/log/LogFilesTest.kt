package com.galnevex.dalravex.utils.log

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.start.AppSession
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.runBlocking
import log.file.LogConfig
import log.file.LogFileObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The log files' own steps, apart from the app start's job (its statics stay per process): a new log file moves the
 * older ones out, the log zip names its entries, and a version without numbers still builds a config.
 */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class LogFilesTest {

    @Test
    fun logFilesAreMovedZippedAndVersioned() {
        val app = AppSession.app
        val watch = File(app.cacheDir, "xloggo").apply { mkdirs() }
        File(watch, "xmlog_1.log").apply { writeText("old"); setLastModified(1_000) }
        File(watch, "xmlog_2.log").writeText("new")
        LogFileObserver(app, watch.path, LogConfig.LogConfigBuilder().build())
        LogFileObserver.moveHandler.sendMessage(LogFileObserver.moveHandler.obtainMessage(2))
        AppSession.awaitUntil("older file moved") { File(app.cacheDir, "tmp_xloggo").listFiles()?.map { it.readText() } == listOf("old") }

        val zip = File(app.cacheDir, "logs.zip")
        File(watch, "xmlog_3.log").writeText("newer")
        assertTrue(runBlocking { (AppSession.graph.logUploadManagerProvider.get() as LogUploadManager).zip(watch.path, zip.path) })
        assertEquals(listOf("xmlog_2.log", "xmlog_3.log"), ZipFile(zip).use { z -> z.entries().toList().map { it.name }.sorted() })

        assertEquals("", LogConfig.LogConfigBuilder().setVersion("beta").build().version)
    }
}
