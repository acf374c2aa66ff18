/*
 * Hosts the app's Compose UI and sends incoming intents to in-app navigation. onCreate sends
 * logged-out users to login with the intent's URI and stops there. Otherwise it clears stored
 * messages, registers the activity with the application, stores the launch intent and installs a
 * back handler. initContent builds the themed UI tree and creates the NavHostController. The
 * Compose state launchIntent links onCreate and onNewIntent to the deep-link effect: each new
 * intent assigned to it re-runs handleDeepLinkIntent against the current navController.
 */
package com.galnevex.dalravex.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.data.DataStoreManager
import com.galnevex.dalravex.data.message.repository.MessageRepository
import com.galnevex.dalravex.ui.main.MainScreen
import com.galnevex.dalravex.utils.DeviceUtil
import com.galnevex.dalravex.utils.log.LogModule
import dagger.hilt.android.AndroidEntryPoint
import app.deeplink.DeepLinkRouter
import app.deeplink.gotoLoginWithPushUri
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import app.permission.GlobalContentWrapper
import app.permission.LocalPermissionNotifier
import app.permission.PermissionManager
import app.permission.PermissionNotifier
import app.permission.PermissionResult
import app.permission.rememberPermissionRequestManager
import app.chat.config.DalraVexTheme

/**
 * MainActivity 类 - 应用程序的主要活动
 * 负责应用程序的初始化和导航管理
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    /**
     * 导航控制器，用于管理应用程序内的页面导航
     */
    lateinit var navController: NavHostController

    /**
     * 启动意图，存储应用程序启动时的意图信息
     */
    private var launchIntent: Intent? by mutableStateOf(null)

    /**
     * DataStoreManager 实例，用于管理数据存储
     */
    @Inject
    lateinit var dataStoreManager: DataStoreManager

    /**
     * MessageRepository 实例，用于管理消息数据
     */
    @Inject
    lateinit var messageRepository: MessageRepository

    /**
     * 初始化内容，设置应用程序的主界面
     * @param savedInstanceState 保存的实例状态，用于恢复应用程序状态
     */
    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun initContent(savedInstanceState: Bundle?) {
        LogModule.Route.info("MainActivity::initContent() -> $intent", true)

        setContent {
            DalraVexTheme {
                CompositionLocalProvider(LocalPermissionNotifier provides PermissionNotifier) {
                    GlobalContentWrapper {
                        Surface(modifier = Modifier.fillMaxSize()) {
                            // The window size class is computed from this activity and passed to
                            // MainScreen along with the nav controller.
                            val windowSizeClass = calculateWindowSizeClass(this)
                            // 初始化导航控制器
                            navController = rememberNavController()
                            val permissionManager = rememberPermissionRequestManager()

                            // 检查通知权限
                            LaunchedEffect(Unit) {
                                // Keyed on Unit, so the permission check runs once when this
                                // composable enters composition, not on every recomposition.
                                checkNotificationPermission(permissionManager)
                            }

                            MainScreen(windowSizeClass, navController)

                            // 处理深度链接
                            LaunchedEffect(launchIntent) {
                                // launchIntent is snapshot state, so assigning a new intent in
                                // onCreate or onNewIntent cancels and restarts this effect. A null
                                // intent is logged but not routed.
                                LogModule.Route.info("MainActivity::initContent::LaunchedEffect() -> " + launchIntent, true)
                                launchIntent?.let { intent ->
                                    handleDeepLinkIntent(intent, navController)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun checkNotificationPermission(permissionManager: PermissionManager) {
        lifecycleScope.launch {
            // Only the first emitted value of the privacy_agreed flag is read. If the user has not
            // agreed, the coroutine returns and no notification prompt is shown.
            val isAgreed = dataStoreManager.getBoolean("privacy_agreed").first()
            if (!isAgreed) return@launch
            permissionManager.requestNotificationPermission(
                "心屿申请发送通知权限",
                "开启通知权限，避免错过新消息通知",
                { result ->
                    LogModule.Push.info("MainActivity::checkNotificationPermission() -> 通知权限请求检测结果: $result", true)
                    if (result is PermissionResult.PermanentlyDeniedResult) {
                    }
                }
            )
        }
    }

    /**
     * 获取当前页面的路由
     * @return 当前页面的路由字符串
     */
    fun getCurrentPage(): String? {
        // Reading navController before composition has assigned it throws
        // UninitializedPropertyAccessException. That failure is logged and turned into null, and
        // so is any other failure.
        return runCatching {
            navController.currentDestination?.route
        }.onFailure {
            LogModule.Route.error("MainActivity::getCurrentPage() 错误: ${Log.getStackTraceString(it)}", true)
        }.getOrNull()
    }

    /**
     * 根据 URI 进行导航
     * @param xTing 导航的 URI
     * @return 是否导航成功
     */
    fun navigateByUri(xTing: String) = DeepLinkRouter.navigateByUri(navController, xTing)

    /**
     * 推送点击时由 App 内导航处理链接；返回 true 表示已处理，调用方不再打开链接
     */
    fun shouldIntercept(url: String): Boolean = runCatching { navigateByUri(url) }.getOrDefault(false)

    /**
     * 处理深度链接意图
     * @param intent 包含深度链接信息的意图
     * @param navController 导航控制器
     */
    fun handleDeepLinkIntent(intent: Intent, navController: NavController) {
        LogModule.Route.info("MainActivity::handleDeepLinkIntent() -> $intent", true)
        // Only intents that carry a data URI are routed. Intents without one are ignored without
        // logging an error.
        if (intent.data != null) {
            // A router result of false and a thrown exception are logged separately, and neither
            // is propagated to the caller.
            runCatching {
                val isSuccess = DeepLinkRouter.handleDeepLink(intent, navController)
                if (!isSuccess) LogModule.Route.error("MainActivity::handleDeepLinkIntent() 无法处理 DeepLink: ($intent)", true)
            }.onFailure {
                val errorMessage = Log.getStackTraceString(it)
                LogModule.Route.error("MainActivity::handleDeepLinkIntent() 处理 DeepLink 时出错: ($intent) -> $errorMessage", true)
            }
        }
    }

    /**
     * 处理应用程序创建事件
     * @param savedInstanceState 保存的实例状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogModule.Route.info("MainActivity::onCreate()", true)
        // 判断是否登录，跳转到登录页面
        if (!userLocalDataSource.loggedInFlow.value) {
            // A logged-out user is sent to login with the intent's data string, which may be null.
            // The early return skips clearing messages, registering the activity, setting
            // launchIntent and adding the back callback.
            gotoLoginWithPushUri(this, intent.dataString)
            return
        }//清除所有消息
        lifecycleScope.launch {
            // The clear runs asynchronously in lifecycleScope and is not awaited before the rest
            // of onCreate continues.
            messageRepository.clearAllMessages()
        }
        // Makes this instance known to DalraVexApplication, which happens only on the logged-in
        // path.
        DalraVexApplication.setMainActivity(this)
        // 获取启动意图
        launchIntent = intent
        // 添加返回键回调，处理导航返回事件
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // When previousBackStackEntry is null the task is moved to the background, so the activity is
                // kept rather than finished.
                if (navController.previousBackStackEntry != null) {
                    // Pops only when an entry lies beneath the current destination, so the start
                    // destination is never popped.
                    navController.popBackStack()
                } else moveTaskToBack(true)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets DeviceUtil's read-start flag to false whenever this activity is destroyed.
        DeviceUtil.setHasReadStart(false)
    }

    /**
     * 处理新的意图事件
     * @param intent 新的意图
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // 设置新的意图
        setIntent(intent)
        LogModule.Route.info("MainActivity::onNewIntent() -> $intent", true)
        // Assigning this retriggers the deep-link LaunchedEffect, even when the activity is
        // already showing.
        launchIntent = intent
    }
}
