/*
 * Robolectric start-up test for DalraVexApplication. It agrees to the privacy policy, then waits
 * with AppSession.awaitUntil for the device report, the file log lines, a foreground and
 * background switch, a log upload, and the cold-start trace event. The server-side effects are
 * read from StandIns.api.state under its lock. It ends by checking that log uploads stop once the
 * app is idle.
 */
package com.galnevex.dalravex

import android.os.SystemClock
import androidx.startup.InitializationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.trace.config.TraceApi
import com.galnevex.dalravex.architecture.event.AppEvent
import com.galnevex.dalravex.architecture.event.GlobalEventService
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.StandIns
import com.galnevex.dalravex.utils.getLogDir
import com.galnevex.dalravex.utils.net.CookieManager
import com.ximalaya.ting.android.configurecenter.ConfigureCenter
import java.io.File
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import logging.XlogManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** The app's start runs its background services once the privacy policy is agreed. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class StartupServicesJobTest {

    @Test
    fun appStartRunsItsServices() {
        val app = AppSession.app
        val events = Collections.synchronizedList(mutableListOf<AppEvent>())
        // The collector starts before anything is triggered, so early events are not missed. It
        // runs on Dispatchers.Default and is never cancelled, so events is a synchronized list.
        CoroutineScope(Dispatchers.Default).launch { GlobalEventService.eventFlow.collect { events += it } }
        assertTrue("crash handler", Thread.getDefaultUncaughtExceptionHandler()!!.javaClass.name.startsWith("app.crash.CrashHandler"))

        StandIns.start()
        // Storing privacy_agreed is the only trigger the test provides for the background services
        // it then checks.
        runBlocking { app.dataStoreManager.putBoolean("privacy_agreed", true) }
        val xuid = { runCatching { app.xUidManager.getXuid2() }.getOrNull().orEmpty() }
        // This waits until a non-empty xuid is known and has been recorded among the reported
        // devices.
        AppSession.awaitUntil("channel/device report") { xuid().isNotEmpty() && synchronized(StandIns.api.state) { StandIns.api.state.devices.containsKey(xuid()) } }

        // Exactly one launch is counted after a single start.
        assertEquals(1, runBlocking { app.dataStoreManager.getInt("launch_count").first() })
        assertTrue("config centre", ConfigureCenter.getInstance().isInit())
        assertTrue("trace", TraceApi.getInstance().isInitialized())
        assertTrue("cookie", app.cookieManager.getCookie(CookieManager.RequestType.TRACE).contains("device=android&${xuid()}"))
        assertTrue("xlog", XlogManager.ready.get() && File(app.filesDir, "xlog_main").listFiles()!!.isNotEmpty())
        val fileLog = { app.getLogDir().walk().filter { it.isFile }.joinToString("\n") { it.readText() } }
        AppSession.awaitUntil("file log") { fileLog().contains("AnrDetector 初始化完成") && fileLog().contains("隐私协议已同意") }

        // Android creates the manifest's androidx.startup provider (process lifecycle) at process start; Robolectric does not
        Robolectric.buildContentProvider(InitializationProvider::class.java).create()
        AppSession.logIn()
        // Closing the launched activity through use moves the app to the background, which the
        // next wait checks.
        AppSession.launchMain().use { AppSession.awaitUntil("foreground event") { AppEvent.AppStatusEvent.AppForegroundStatusChanged(true) in events } }
        AppSession.awaitUntil("background event") { AppEvent.AppStatusEvent.AppForegroundStatusChanged(false) in events }
        AppSession.awaitUntil("log upload") { synchronized(StandIns.api.state) { StandIns.api.state.uploads.values.any { it.name == "log" && it.bytes.isNotEmpty() } } }
        // trace: the app's cold-start event (1050, fromBack 0) reaches the stand-in in the xlog uploads
        AppSession.awaitUntil("trace event") {
            synchronized(StandIns.api.state) { StandIns.api.state.traceEvents.any { it["metaId"].asInt == 1050 && it.getAsJsonObject("props")["fromBack"].asString == "0" } }
        }
        // left idle, the upload rests: the uploader's own success reports (xlogMonitor) start no further upload
        val uploads = { synchronized(StandIns.api.state) { StandIns.api.state.uploads.values.count { it.name == "log" } } }
        var seen = -1
        var quietSince = 0L
        // The count is re-read on each poll, and any change restarts the quiet window. The initial
        // seen = -1 forces a reset on the first poll. If an upload lands at 10 s, the check can
        // pass from about 50 s on; with no 40 s quiet stretch inside 90 s, the wait fails.
        AppSession.awaitUntil("log upload at rest", 90_000) {
            if (uploads() != seen) { seen = uploads(); quietSince = SystemClock.uptimeMillis() }
            SystemClock.uptimeMillis() - quietSince > 40_000
        }
    }
}
