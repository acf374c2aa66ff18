/*
 * Handles events from the push library. Arrived and transmit messages are only logged. A click is
 * handled on a background coroutine: the JSON content is parsed into a PushModel and saved in
 * PushStore. The code then switches to the main thread to choose a target. A missing or invalid
 * payload, a logged-out user or an unresolvable link leads to LoginActivity. Otherwise the URL is
 * opened through ACTION_VIEW, unless the main activity claims it through shouldIntercept. Launch
 * failures are caught and logged instead of thrown.
 */
package com.galnevex.dalravex.utils.push

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.ximalaya.ting.android.xmpushservice.BasePushReceiver
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.activity.LoginActivity
import com.galnevex.dalravex.utils.log.LogModule
import app.ids.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import userdata.UserLocalDataSource

/**
 * 推送消息处理
 */
class DalraVexPushReceiver(private val userLocalDataSource: UserLocalDataSource) : BasePushReceiver() {
    /**
     * Default-dispatcher scope for click handling, so that JSON parsing and file logging run off
     * the main thread. The UI steps switch to Main later.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    override fun onPushMessageArrived(type: Int, context: Context?, title: String?, content: String?) {
        LogModule.Push.info("DalraVexPushReceiver::onPushMessageArrived() -> type: $type, title: $title, content: $content", writeToFile = true)
    }

    override fun onPushMessageClicked(type: Int, context: Context?, content: String?) {
        scope.launch {
            LogModule.Push.info("DalraVexPushReceiver::onPushMessageClicked() -> type: $type, content: $content", writeToFile = true)
            var pm: PushModel? = null
            if (!content.isNullOrBlank()) {
                try {
                    // A parse failure leaves pm null, which later sends the click to the login
                    // fallback. PushStore.pushModel is only overwritten when parsing succeeds.
                    pm = json.decodeFromString(PushModel.serializer(), content)
                    PushStore.pushModel = pm
                } catch (t: Throwable) {
                    LogModule.Push.error("DalraVexPushReceiver::onPushMessageClicked() error -> msgContent($content) \n${Log.getStackTraceString(t)}", writeToFile = true)
                }
            }
            // 切换到主线程
            withContext(Dispatchers.Main) {
                // Uses the running main activity before the callback context. If both are null,
                // the click is dropped without a launch or a log.
                val startContext = DalraVexApplication.mainActivity ?: context ?: return@withContext
                val url = pm?.url
                // Blank content and a parsed model whose url is null or blank count as invalid.
                // This login intent carries no push_message extra, unlike startLoginActivity.
                if (content.isNullOrBlank() || url.isNullOrBlank()) {
                    // 数据无效
                    val loginIntent = LoginActivity.createIntent(startContext).apply {
                        putExtra("from_notification", true)
                    }
                    try {
                        startContext.startActivity(loginIntent)
                    } catch (t: Throwable) {
                        logLaunchFailure(loginIntent, t)
                    }
                    return@withContext
                }
                // 记录被点击的推送
                PushStore.pushId = content
                if (userLocalDataSource.loggedInFlow.value) {
                    val mainActivity = DalraVexApplication.mainActivity
                    // When a main activity exists and shouldIntercept returns true, nothing is
                    // started here.
                    if (mainActivity == null || !mainActivity.shouldIntercept(url)) {
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                            // NEW_TASK is required to start an activity from a non-activity
                            // context. Together with CLEAR_TASK, it replaces the existing task of
                            // the target.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        }
                        try {
                            // Checking resolveActivity first avoids a launch with no handler. An
                            // unresolved link falls back to login with the raw content attached.
                            val resolved = intent.resolveActivity(startContext.packageManager) != null
                            if (resolved) {
                                startContext.startActivity(intent)
                            } else {
                                LogModule.Push.error("DalraVexPushReceiver::onPushMessageClicked() 没有应用可以打开链接 $uri", writeToFile = true)
                                startLoginActivity(startContext, content)
                            }
                        } catch (t: Throwable) {
                            logLaunchFailure(intent, t)
                        }
                    }
                } else {
                    startLoginActivity(startContext, content)
                }
            }
        }
    }

    /**
     * Login launch for a logged-out user or an unopenable link. It passes the raw message as
     * push_message next to from_notification.
     */
    private fun startLoginActivity(context: Context, msgContent: String?) {
        val loginIntent = LoginActivity.createIntent(context).apply {
            putExtra("from_notification", true)
            putExtra("push_message", msgContent)
        }
        try {
            context.startActivity(loginIntent)
        } catch (t: Throwable) {
            logLaunchFailure(loginIntent, t)
        }
    }

    private fun logLaunchFailure(intent: Intent, t: Throwable) {
        // runCatching only substitutes "" when reading throws. An implicit ACTION_VIEW intent has
        // a null component, so the log shows "null_null".
        val packageName = runCatching { intent.component?.packageName }.getOrElse { "" }
        val className = runCatching { intent.component?.className }.getOrElse { "" }
        LogModule.Push.error("DalraVexPushReceiver::onPushMessageClicked() -> ($packageName" + "_" + "$className) error: ${Log.getStackTraceString(t)}", writeToFile = true)
    }

    override fun onTransmitMessageArrived(type: Int, context: Context?, content: String?) {
        LogModule.Push.info("DalraVexPushReceiver::onTransmitMessageArrived() -> type: $type, content: $content", writeToFile = true)
    }
}
