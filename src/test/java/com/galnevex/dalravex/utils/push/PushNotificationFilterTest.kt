/*
 * Runs XmPushManager on a bare Application, without the app's own start, so only the push library
 * is involved. The Getui intent service is registered with the package manager and the local
 * broadcast permissions are granted. A receiver is set that collects the content of each arrival,
 * and the test waits for init by polling for the local receiver. A filter list is then set and two
 * notifications are delivered through PushManager; after the main looper is idled, only the
 * unfiltered one must have reached the receiver.
 */
package com.galnevex.dalravex.utils.push

import android.app.Application
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.igexin.sdk.PushManager
import com.ximalaya.ting.android.xmpushservice.BasePushReceiver
import com.ximalaya.ting.android.xmpushservice.GetuiConstants
import com.ximalaya.ting.android.xmpushservice.PushConfig
import com.ximalaya.ting.android.xmpushservice.XmPushManager
import com.ximalaya.ting.android.xmpushservice.getui.XmGeTuiIntentService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A notification whose content is in the filter list set through XmPushManager is dropped; any
 * other one runs through the Getui service and the local broadcast to the app's receiver.
 */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class PushNotificationFilterTest {

    @Test
    fun filteredNotificationIsDroppedAndAnotherReachesTheReceiver() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Registers XmGeTuiIntentService in the shadow package manager so that an intent addressed
        // to it can be resolved.
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            name = XmGeTuiIntentService::class.java.name
            packageName = app.packageName
        })
        // the app declares and holds the local broadcast permissions of the push service
        shadowOf(app).grantPermissions(
            app.packageName + GetuiConstants.permissionSend,
            app.packageName + GetuiConstants.permissionReceive
        )
        val arrived = mutableListOf<String?>()
        val manager = XmPushManager.getInstance()
        manager.applyConfig(app, PushConfig().apply { channel = "test"; uploadEnabled = false })
        manager.setReceiver(object : BasePushReceiver() {
            // Records each arrived content in order, so the final assertion sees both which
            // arrivals came and how many.
            override fun onPushMessageArrived(type: Int, context: Context?, title: String?, content: String?) {
                arrived += content
            }
            override fun onPushMessageClicked(type: Int, context: Context?, content: String?) {}
            override fun onTransmitMessageArrived(type: Int, context: Context?, content: String?) {}
        })
        manager.init(app)
        // init registers the local receiver and starts the SDK on its work thread
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline &&
            shadowOf(app).registeredReceivers.none { it.broadcastReceiver.javaClass.simpleName == "XmGetuiLocalBroadCastReceiver" }) {
            Thread.sleep(20)
        }
        // A further 100 ms for the work thread after the registration is seen.
        Thread.sleep(100)

        manager.setNotificationFilter(app, listOf("seen before"))
        // false means the listed content was dropped, and true on the next line means the content
        // was passed on.
        assertFalse(PushManager.deliverNotification(app, "t", "seen before"))
        assertTrue(PushManager.deliverNotification(app, "t", "new message"))
        // Runs the local broadcast queued on the main looper, so the receiver callback has run
        // before the list is checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf<String?>("new message"), arrived)
    }
}
