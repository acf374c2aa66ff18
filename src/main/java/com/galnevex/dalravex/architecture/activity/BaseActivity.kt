/*
 * Base for Hilt-injected activities: onCreate turns off the transition animation, makes the system
 * bars transparent and edge-to-edge, then hands off to the subclass's initContent. Each onResume
 * launches a token check that compares the stored login timestamp with NTP time and, once a day
 * has passed, collects the login repository's current-user flow to save a new token. Activity
 * results are passed on to QqShareUtils.
 */
package com.galnevex.dalravex.architecture.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.galnevex.dalravex.data.login.repository.LoginRepository
import com.galnevex.dalravex.utils.QqShareUtils
import com.galnevex.dalravex.utils.ntp.NtpTimeManager
import dagger.hilt.android.AndroidEntryPoint
import userdata.UserLocalDataSource
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import logging.Logger2

@AndroidEntryPoint
abstract class BaseActivity : Hilt_BaseActivity() {
    @Inject
    lateinit var userLocalDataSource: UserLocalDataSource

    @Inject
    lateinit var loginRepository: LoginRepository

    @Inject
    lateinit var ntpTimeManager: NtpTimeManager
    abstract fun initContent(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        // 关闭转场动画
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)

        // 设置系统栏样式
        setupSystemBars()

        // initContent runs after setupSystemBars, so subclasses build their content on a window
        // that is already edge-to-edge.
        initContent(savedInstanceState)
    }

    open fun setupSystemBars() {
        // 启用Edge-to-Edge模式
        enableEdgeToEdge()

        // 设置边到边的窗口
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // 设置状态栏和导航栏为透明
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.navigationBarColor = android.graphics.Color.TRANSPARENT

        // 设置系统栏图标颜色（浅色图标）
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // False selects light icons, which suit dark content showing through the transparent bars.
        windowInsetsController.isAppearanceLightStatusBars = false
        windowInsetsController.isAppearanceLightNavigationBars = false
    }

    /**
     * 处理其他Activity返回的结果回调
     * 用于QQ分享等功能的结果处理
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded, and no requestCode check happens here.
        QqShareUtils.onActivityResult(requestCode, resultCode, data)
        Logger2.logE("处理QQ分享回调: requestCode=$requestCode, resultCode=$resultCode")
    }

    override fun onResume() {
        super.onResume()
        // 在页面展示时检查Token有效性
        checkAndRefreshToken()
    }

    /**
     * 检查Token有效性并在必要时刷新
     */
    fun checkAndRefreshToken() {
        // The check runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            try {
                // 检查Token是否存在
                val token = userLocalDataSource.tokenFlow.first().isNotEmpty()
                // An empty stored token means no one is logged in, so nothing is refreshed.
                if (!token) {
                    return@launch
                }

                // 检查Token是否过期（超过24小时刷新）
                val expireTime = userLocalDataSource.loginTimestampFlow.first()
                val currentTime = ntpTimeManager.getCurrentTimeMillis()
                // For example, a stored timestamp of 1,000,000 and a current time of 87,400,000
                // give exactly 86,400,000, which meets the >= test and triggers a refresh.
                val tokenAge = currentTime - expireTime
                val oneDayInMillis = 24 * 60 * 60 * 1000L
                
                if (tokenAge >= oneDayInMillis ) {
                    Log.d("BaseActivity", "Token已超过24小时，正在刷新...")
                    // collect handles every emission until the flow completes, and each success
                    // overwrites the stored token and expiry.
                    loginRepository.observeCurrentUser()
                        .collect { result ->
                            result.onSuccess {
                                userLocalDataSource.updateToken(it.token, it.expireTime)
                                Log.d("BaseActivity", "Token刷新成功")
                            }
                            result.onFailure {
                                Log.e("BaseActivity", "刷新Token失败: ${it.message}")
                            }
                        }
                }
            } catch (e: Exception) {
                // Failures in the reads, the time lookup or the refresh are only logged and never
                // rethrown.
                Log.e("BaseActivity", "Token检查过程中发生异常: ${e.message}")
            }
        }
    }
}
