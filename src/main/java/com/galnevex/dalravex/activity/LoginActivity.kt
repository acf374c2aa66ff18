/*
 * Decides where the app goes at launch. It first reads an optional push payload and raw URI from
 * the launching intent. A logout launch goes straight to the login screen. Any other launch checks
 * stored privacy consent, shows the consent dialog if needed, then waits one second and checks the
 * login flag. After that, and after a one-time splash animation when enabled, it shows the Compose
 * login UI or leaves. The fields set in initContent are read later by startMainActivity, and every
 * exit clears stored messages.
 */
package com.galnevex.dalravex.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.rememberNavController
import app.chat.config.DalraVexTheme
import app.ids.json
import kotlinx.serialization.decodeFromString
import com.galnevex.dalravex.R
import com.galnevex.dalravex.data.DataStoreManager
import com.galnevex.dalravex.data.message.repository.MessageRepository
import com.galnevex.dalravex.ui.components.media.SplashAnimationPlayer
import com.galnevex.dalravex.ui.login.LoginScreen
import com.galnevex.dalravex.ui.privacy.PrivacyPolicyDialog
import com.galnevex.dalravex.utils.log.LogModule
import com.galnevex.dalravex.utils.push.PushModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@AndroidEntryPoint
class LoginActivity : Hilt_LoginActivity() {
    /**
     * Both lateinit fields are filled by Hilt injection rather than assigned in this class.
     */
    @Inject
    lateinit var messageRepository: MessageRepository

    @Inject
    lateinit var dataStoreManager: DataStoreManager

    /**
     * Delay in milliseconds, applied in both branches of actionAfterPrivacyAgreed before acting on
     * the login flag.
     */
    private val delayMillis = 1000.toLong()
    /**
     * Set once showLoginPage has called setContent, so later calls return early instead of
     * rebuilding the login UI.
     */
    private var loginPageShown: Boolean = false
    /**
     * Cleared only on the logout path; when false, the splash step is skipped entirely.
     */
    private var shouldShowSplash: Boolean = true
    /**
     * Mirrors the stored "privacy_agreed" flag and is written by checkPrivacyAgreement and
     * savePrivacyAgreement.
     */
    private var privacyAgreed: Boolean = false
    /**
     * Push data taken from the intent in initContent and consumed only by startMainActivity when
     * choosing the next screen.
     */
    private var pushModel: PushModel ?= null
    private var rawPushUri: Uri ?= null
    private var fromNotification: Boolean = false

    override fun initContent(savedInstanceState: Bundle?) {
        LogModule.Login.debug("LoginActivity初始化")
        // A logout launch skips both the consent check and the splash.
        val fromLogout = intent.getBooleanExtra("from_logout", false)
        fromNotification = intent.getBooleanExtra("from_notification", false)
        // A missing extra gives null through ?.let, and malformed JSON is caught, logged and also
        // becomes null, so startup continues without push data.
        pushModel = try {
            intent.getStringExtra("push_message")?.let {
                json.run {
                    decodeFromString<PushModel>(it)
                }
            }
        } catch (e: Throwable) {
            LogModule.Route.error("LoginActivity::initContent::resolvePushModel error -> ${Log.getStackTraceString(e)}", true)
            null
        }
        // A failed URI parse is logged and treated like an absent URI.
        rawPushUri = try {
            intent.getStringExtra("raw_push_uri")?.toUri()
        } catch (e: Throwable) {
            LogModule.Route.error("LoginActivity::initContent::resolveRawUri error -> ${Log.getStackTraceString(e)}", true)
            null
        }
        if (fromLogout) {
            shouldShowSplash = false
            setTheme(R.style.Theme_Dalravex)
            showLoginPage()
        } else {
            checkPrivacyAgreement()
        }
    }

    private fun actionAfterPrivacyAgreed(){
        lifecycleScope.launch {
            // 检查登录状态
            val isLoggedIn = userLocalDataSource.loggedInFlow.first()
            if (isLoggedIn) {
                // 已登录，进入主页
                Handler(Looper.getMainLooper()).postDelayed({
                    if (shouldShowSplash) {
                        showSplashAnimation {
                            LogModule.Login.debug("已登录，动画播放完毕，进入主页")
                            startMainActivity()
                        }
                    } else {
                        startMainActivity()
                    }
                }, delayMillis)
            } else {
                // 未登录，显示登录页面
                Handler(Looper.getMainLooper()).postDelayed({
                    if (shouldShowSplash) {
                        showSplashAnimation {
                            LogModule.Login.debug("未登录，动画播放完毕，显示登录页面")
                            showLoginPage()
                        }
                    } else {
                        showLoginPage()
                    }
                }, delayMillis)
            }
        }
    }


    /**
     * 检查是否已同意协议
     */
    private fun checkPrivacyAgreement() {
        lifecycleScope.launch {
            // getBoolean returns a flow, and first() reads the currently stored value once.
            privacyAgreed = dataStoreManager.getBoolean("privacy_agreed").first()
            if (privacyAgreed) {
                // 已经同意过，直接处理后续流程
                actionAfterPrivacyAgreed()
            } else {
                // 首次使用，显示协议弹窗
                showPrivacyDialog()
            }
        }
    }

    /**
     * 协议同意后保存状态
     */
    private fun savePrivacyAgreement(agreed: Boolean) {
        lifecycleScope.launch {
            // The write runs in its own coroutine, so the caller's following
            // actionAfterPrivacyAgreed does not wait for it.
            dataStoreManager.putBoolean("privacy_agreed", agreed)
            privacyAgreed = agreed
        }
    }

    private fun showLoginPage() {
        // 防止重复显示登录页面
        if (loginPageShown) {
            LogModule.Login.debug("登录页面已显示，忽略重复调用")
            return
        }
        
        LogModule.Login.debug("显示登录页面")
        // 如果显示登录页面，恢复主题
        loginPageShown = true
        // The theme is set before setContent so the login UI uses R.style.Theme_Dalravex.
        setTheme(R.style.Theme_Dalravex)
        setContent {
            DalraVexTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    val navController = rememberNavController()
                    LoginScreen(navController, {
                        // 登录成功后的回调
                        startMainActivity()
                    })
                }
            }
        }
    }

    private fun showPrivacyDialog() {
        setTheme(R.style.Theme_Dalravex)
        // onDisagree finishes without saving, so the dialog appears again on the next launch.
        PrivacyPolicyDialog.showPrivacyDialog(
            activity = this,
            onAgree = {
                // 保存协议同意状态
                savePrivacyAgreement(true)
                // 重新检查登录状态
                actionAfterPrivacyAgreed()
            },
            onDisagree = {
                // 用户不同意，退出应用
                finish()
            }
        )
    }

    private fun showSplashAnimation(onAnimationEnd: () -> Unit) {
        // 检查动画是否已经播放过
        lifecycleScope.launch {
            // Defaults to false, so the animation plays on the first launch only.
            val animationPlayed = dataStoreManager.getBoolean("splash_animation_played", false).first()
            if (animationPlayed) {
                // 动画已经播放过，直接执行后续操作
                LogModule.Login.debug("动画已播放过，直接执行后续操作")
                onAnimationEnd()
                return@launch
            }
            
            // 动画未播放过，开始播放
            LogModule.Login.debug("开始播放闪屏动画")
            // 标记动画已播放
            dataStoreManager.putBoolean("splash_animation_played", true)
            
            // Replaces the current content, and the same onAnimationEnd is handed to the player.
            setContent {
                Box(modifier = Modifier.fillMaxSize().background(Color.Transparent), contentAlignment = Alignment.TopStart) {
                    SplashAnimationPlayer(R.raw.anim_splash, onAnimationEnd = {
                        LogModule.Login.debug("接收到闪屏动画结束回调")
                        onAnimationEnd()
                    })
                }
            }
        }
        
    }

    private fun startMainActivity() {
        LogModule.Login.debug("启动主页面")
        // Blank when there is no push model or no url.
        val mPushUrl = pushModel?.url ?: ""
        // Picks the target in priority order: the raw URI, then the push URL only for notification
        // launches, otherwise MainActivity. For example, fromNotification true with an empty url
        // opens MainActivity.
        val action = rawPushUri?.let {
            Intent(Intent.ACTION_VIEW, it).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        } ?: if (fromNotification && mPushUrl.isNotBlank()) {
            Intent(Intent.ACTION_VIEW, mPushUrl.toUri()).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        } else {
            Intent(this@LoginActivity, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        }
        startActivity(action)
        // Passing 0, 0 suppresses the transition animation between this activity and the next.
        overridePendingTransition(0, 0)
        finish()
        // Stored messages are cleared on every exit through this method, after finish() has been
        // requested.
        lifecycleScope.launch {
            messageRepository.clearAllMessages()
        }
    }

    companion object {
        /**
         * The flags make LoginActivity the root of a fresh task, removing the activities that were
         * in it.
         */
        fun createIntent(context: Context): Intent{
            return Intent(context, LoginActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        }
    }

}
