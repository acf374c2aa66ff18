/*
 * Looks up the carrier behind the current Wi-Fi connection by calling an HTTP location endpoint
 * and mapping its serviceProvider field to a short English label. After registerNetworkListener is
 * called, each switch to Wi-Fi starts a background lookup. Lookups are throttled by an in-flight
 * flag and a ten-second gap measured with the NTP-based clock. The constructor hands this instance
 * to the proxy. Results are exposed through cachedOperatorName, which is null whenever a lookup
 * fails or returns no usable name.
 */
package com.galnevex.dalravex.utils.net

import android.content.Context
import android.content.Intent
import android.util.Log
import com.ximalaya.ting.android.xmutil.INetworkChangeListener
import com.ximalaya.ting.android.xmutil.NetworkType
import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.utils.log.LogModule
import com.galnevex.dalravex.utils.ntp.NtpTimeManager
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class WifiOperatorManager(private val context: Context, private val wifiOperatorManagerProxy : WifiOperatorManagerProxy, val ntpTimeManager: NtpTimeManager, private val apiService: ApiService) {

    private val locationUrl = "http://location.operator-lookup.example/location-web/location?latitude=0&longitude=0"
    /**
     * This is true from when a lookup is scheduled until its response is parsed or it throws.
     * While it is set, network events start no new lookup.
     */
    private val operating = AtomicBoolean()
    private val lastQueryTime = AtomicLong(0)
    var cachedOperatorName: String? = null
        private set
    private val scope = CoroutineScope(Dispatchers.Default)

    companion object

    private val networkChangeListener = object : INetworkChangeListener {
        override fun onNetworkChanged(
            context: Context?,
            intent: Intent?,
            newNetWorkType: NetworkType.NetWorkType?,
            newNetType: Int
        ) {
            // Query at most once every 10 seconds, only on Wi-Fi
            if (newNetWorkType == NetworkType.NetWorkType.NETWORKTYPE_WIFI &&
                !operating.get() && ntpTimeManager.currentTimeMillis() - lastQueryTime.get() > 10000) {
                operating.set(true)
                // The start time is recorded before launching, so the ten-second gap counts from
                // the request, not from its result.
                lastQueryTime.set(ntpTimeManager.currentTimeMillis())
                scope.launch(block = { getOperatorName() })
            }
        }
    }

    init {
        wifiOperatorManagerProxy.setManager(this)
    }

    public suspend fun getOperatorName() {
        try {
            val paramMap = emptyMap<String, Any?>()
            val res = apiService.client.get(locationUrl) {
                paramMap.forEach {
                    parameter(it.key, it.value)
                }
            }
            val str : String = res.body()
            val json = JSONObject(str)
            val name = json.optString("serviceProvider")
            // The flag is cleared as soon as the body parses, before the name is mapped. The catch
            // block clears it too, so a thrown Exception does not leave lookups blocked.
            operating.set(false)
            if (name.isNullOrEmpty()) {
                cachedOperatorName = null
            } else {
                val s = when {
                    (name == "电信") -> {
                        "Telecom"
                    }
                    name == "移动" -> {
                        "Mobile"
                    }
                    name == "联通" -> {
                        "Unicom"
                    }
                    // Any other name of at most 20 characters is stored as "None". Longer names
                    // store null.
                    name.length <= 20 -> {
                        "None"
                    }
                    else -> {
                        null
                    }
                }
                cachedOperatorName = s
            }
        } catch (e: Exception) {
            LogModule.Network.error("WifiOperatorManager::getOperatorName() failed: ${Log.getStackTraceString(e)}", writeToFile = true)
            operating.set(false)
            cachedOperatorName = null
        }
    }

    fun registerNetworkListener() {
        NetworkType.addNetworkChangeListener(networkChangeListener)
    }
}
