/*
 * Checks CrashHandler's crash logs. writeCrashLog must produce a crash_*.log file that names the
 * exception class and its message. deleteOldCrashLogs must then trim the crash-log directory to
 * ten files and keep the log just written.
 */
package app.crash

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import android.content.Context
import com.galnevex.dalravex.utils.XuidManager
import com.galnevex.dalravex.utils.getCrashLogDir
import com.galnevex.dalravex.utils.ntp.NtpTimeManager
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CrashHandlerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val handler = CrashHandler(context, NtpTimeManager(context), XuidManager(context, OkHttpClient()))

    @Test
    fun writesACrashFileWithTheExceptionAndKeepsTheNewestTen() {
        val file = handler.writeCrashLog(Thread.currentThread(), IllegalStateException("boom"))!!
        assertTrue(file.name.startsWith("crash_") && file.name.endsWith(".log"))
        val text = file.readText()
        assertTrue(text.contains("java.lang.IllegalStateException") && text.contains("boom"))

        val dir = getCrashLogDir(context)
        // Twelve older files get modification times of 1000 to 1011 ms. With the fresh log that
        // makes 13 files, so a newest-first trim to ten deletes crash_old_0, crash_old_1 and
        // crash_old_2 and keeps the real log.
        repeat(12) { File(dir, "crash_old_$it.log").apply { writeText("x"); setLastModified(1000L + it) } }
        handler.deleteOldCrashLogs()
        val left = dir.listFiles()!!.map { it.name }
        assertEquals(10, left.size)
        assertTrue(file.name in left)
    }
}
