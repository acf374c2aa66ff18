/*
 * Hosts a web page in a JsSdkHybridFragment, laid out from flags in the page URL, and forwards
 * xting links to MainActivity or a new instance of this activity. onCreate decodes the extra_url
 * extra and reads _bottomDialog, _fullscreen and _fixHeight from it. It sizes the toolbar and web
 * container, then attaches the fragment with the URL and the current auth token. The window draws
 * behind the system bars, so inset listeners size spacer views to the bar heights. initViews must
 * run before applyPageLayout and updateTitle, since they use the lateinit views.
 */
package com.galnevex.dalravex.ui.webview

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import com.ximalaya.ting.android.xmutil.BaseDeviceUtil
import com.galnevex.dalravex.R
import com.galnevex.dalravex.activity.MainActivity
import com.galnevex.dalravex.utils.log.LogModule
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.runBlocking
import com.galnevex.dalravex.data.message.source.local.MessageLocalDataSource
import userdata.UserLocalDataSource
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import javax.inject.Inject

@AndroidEntryPoint
class WebViewActivity : Hilt_WebViewActivity() {

    @Inject
    lateinit var userLocalDataSource: UserLocalDataSource

    @Inject
    lateinit var messageLocalDataSource: MessageLocalDataSource

    /**
     * Kept so a fragment restored after recreation is reused rather than replaced.
     */
    private var contentFragment: Fragment? = null

    // 外部容器
    private lateinit var pageRoot: ViewGroup
    private lateinit var toolbarContainer: ViewGroup
    private lateinit var webviewContainer: ViewGroup

    // 顶部 Bar 替换
    private lateinit var statusBarSpace: Space
    private lateinit var btnBack: ImageView
    private lateinit var tvTitle: TextView

    // 底部导航栏
    private lateinit var navigationBarPlaceholder: View

    /**
     * Set in onCreate and read by updateTitle; true hides the toolbar, so titles are not shown.
     */
    private var isTransparent = false

    /**
     * Uses the baseContext display metrics. For example, 10dp at density 3 gives 30px.
     */
    private fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            baseContext.resources.displayMetrics
        )
    }

    /**
     * Returns -1 when no usable height is given. "abc" parses to null and becomes 0, "-5" is
     * coerced to 0, and both give -1, while "300" gives 300; applyPageLayout treats -1 as meaning
     * no fixed height.
     */
    private fun parseFixHeight(url: String): Int {
        return try {
            val heightStr = Uri.parse(url).getQueryParameter("_fixHeight")
            val height = heightStr?.toIntOrNull()?.coerceAtLeast(0) ?: 0
            if (height > 0) height else -1
        } catch (e: Exception) {
            LogModule.WebView.error("解析 URL 参数 _fixHeight 出错: ${Log.getStackTraceString(e)}")
            -1
        }
    }

    /**
     * 处理 xting 协议链接，交给 MainActivity 或新的 WebViewActivity 打开
     */
    fun handleXtingUri(url: String): Boolean {
        try {
            LogModule.WebView.debug("正在处理 xting 协议链接: $url")
            // Only the part before '?' is checked for "chat", so a query value containing "chat"
            // does not match.
            val basePart = url.substringBefore('?')
            if (basePart.contains("chat") && !url.contains("sessionId")) {
                // 链接未带会话时，补全会话信息；没有会话则转到 discover
                runBlocking {
                    val result = messageLocalDataSource.getLatestChatSession()
                    if (result.getOrNull() == null) {
                        val discoverUrl = basePart.replace("chat", "discover") + url.removePrefix(basePart)
                        val intent = Intent(this@WebViewActivity, MainActivity::class.java)
                        intent.data = Uri.parse(discoverUrl)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        finish()
                    } else {
                        result.getOrNull()?.let { session ->
                            val chatUrl = "$url${if ('?' in url) "&" else "?"}sessionId=${session.sessionId}&characterId=${session.characterId}"
                            val intent = Intent(this@WebViewActivity, MainActivity::class.java)
                            intent.data = Uri.parse(chatUrl)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(intent)
                            finish()
                        }
                    }
                }
                // Reports the link as handled whichever branch ran inside runBlocking.
                return true
            }
            if (url.contains("xting://open/web?")) {
                // getQueryParameter returns the decoded value; with no extra_url parameter,
                // handling falls through to MainActivity below.
                val webUrl = Uri.parse(url).getQueryParameter("extra_url")
                if (webUrl != null) {
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra("extra_url", webUrl)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                    return true
                }
            }
            // Any other xting link goes to MainActivity as intent data; every successful path
            // finishes this activity. An exception returns false without navigating.
            val intent = Intent(this, MainActivity::class.java)
            intent.data = Uri.parse(url)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
            return true
        } catch (e: Exception) {
            LogModule.WebView.error("处理 xting 协议链接时出错: ${Log.getStackTraceString(e)}")
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView so the window already draws behind the system bars when the
        // layout is inflated.
        setupTransparentStatusBar()
        setContentView(R.layout.activity_web_view)
        initViews()

        // 获取传入的 URL
        val rawUrl = intent.getStringExtra("extra_url") ?: ""

        // An empty or missing extra gives "", which decodes to "" and turns every flag off.
        val decodedUrl = URLDecoder.decode(rawUrl, StandardCharsets.UTF_8.name())

        val isBottomDialog = parseBottomDialog(decodedUrl)
        val fixHeight = parseFixHeight(decodedUrl)
        // A bottom dialog always counts as transparent, as does _fullscreen=1.
        isTransparent = isBottomDialog || parseFullscreen(decodedUrl)

        // Apply Layout Visibility and Dimensions
        applyPageLayout(isTransparent, isBottomDialog, fixHeight)

        // 获取当前用户的认证 Token
        val token = userLocalDataSource.tokenFlow.value
        // Only logs whether a token exists, never its value.
        LogModule.WebView.debug(
            "当前用户认证 Token: ${if (token.isNullOrEmpty()) "<empty>" else "***"}"
        )

        // Layout and flags are applied again on recreation, but a restored fragment is kept and no
        // second one is added.
        if (savedInstanceState != null) {
            contentFragment = supportFragmentManager.findFragmentById(R.id.web_container)
            if (contentFragment != null) return
        }

        // 初始化 JsSdkHybridFragment 用于加载网页
        contentFragment = JsSdkHybridFragment().apply {
            arguments = Bundle().apply {
                putString("arg_url", decodedUrl)
                putString("arg_auth_token", token)
                putBoolean("arg_transparent_bg", isBottomDialog)
            }
        }

        // 替换 Fragment
        supportFragmentManager.beginTransaction().apply {
            // Slide animations are used only for the bottom dialog, on enter, exit and both
            // back-stack directions.
            if (isBottomDialog) {
                setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom)
            }
            replace(R.id.web_container, contentFragment as Fragment)
            commit()
        }
    }

    private fun initViews() {
        // The !! fails fast if the layout lacks any of these ids.
        pageRoot = findViewById<ViewGroup>(R.id.web_page_root)!!
        toolbarContainer = findViewById<ViewGroup>(R.id.toolbar_container)!!
        webviewContainer = findViewById<ViewGroup>(R.id.web_container)!!

        statusBarSpace = findViewById<Space>(R.id.status_bar_space)!!
        btnBack = findViewById<ImageView>(R.id.btn_back)!!
        tvTitle = findViewById<TextView>(R.id.tv_title)!!

        navigationBarPlaceholder = findViewById<View>(R.id.navigation_bar_space)!!

        // 动态适配顶部状态栏高度
        ViewCompat.setOnApplyWindowInsetsListener(toolbarContainer) { _, insets ->
            val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            // Because the decor does not fit system windows, this spacer is what pushes the
            // toolbar below the status bar. The insets are returned unchanged so other views still
            // get them.
            statusBarSpace.updateLayoutParams {
                height = statusBarHeight
            }
            insets
        }

        ViewCompat.setOnApplyWindowInsetsListener(navigationBarPlaceholder) { _, insets ->
            val navBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // Reserves the navigation bar height at the bottom in the same way.
            navigationBarPlaceholder.updateLayoutParams {
                height = navBarHeight
            }
            insets
        }

        btnBack.setOnClickListener {
            onBackPressed()
        }
    }

    private fun parseBottomDialog(url: String): Boolean {
        return try {
            // toBoolean accepts "true" in any case, so "_bottomDialog=1" counts as false, unlike
            // _fullscreen.
            Uri.parse(url).getQueryParameter("_bottomDialog")?.toBoolean() == true
        } catch (e: Exception) {
            LogModule.WebView.error("解析 URL 参数 _bottomDialog 出错: ${Log.getStackTraceString(e)}")
            false
        }
    }

    private fun parseFullscreen(url: String): Boolean {
        return try {
            // Only the exact value "1" enables fullscreen.
            Uri.parse(url).getQueryParameter("_fullscreen") == "1"
        } catch (e: Exception) {
            LogModule.WebView.error("解析 URL 参数 _fullscreen 出错: ${Log.getStackTraceString(e)}")
            false
        }
    }

    private fun setLightStatusBars(isDarkContent: Boolean) {
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // Passing true sets the light-appearance flags to false, so bar icons are drawn light.
        // Passing false gives dark icons for a light background.
        windowInsetsController.isAppearanceLightStatusBars = !isDarkContent
        windowInsetsController.isAppearanceLightNavigationBars = !isDarkContent
    }

    private fun setupTransparentStatusBar() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        setLightStatusBars(false) // 初始默认深色内容 (白底黑字状态栏)
    }

    private fun applyPageLayout(isTransparent: Boolean, isBottomDialog: Boolean, fixHeight: Int) {
        if (isBottomDialog) {
            // For the bottom dialog, tapping the area outside the web content triggers back
            // handling.
            pageRoot.setBackgroundColor(Color.parseColor("#80000000"))
            setLightStatusBars(true)
            pageRoot.setOnClickListener {
                onBackPressed()
            }
        } else {
            pageRoot.setBackgroundColor(Color.parseColor("#FFFFFFFF"))
            setLightStatusBars(false)
        }

        // The toolbar is hidden for both fullscreen and bottom-dialog pages.
        if (isTransparent) {
            toolbarContainer.visibility = View.GONE
        } else {
            toolbarContainer.visibility = View.VISIBLE
        }

        if (fixHeight != -1) {
            val baseDimension = 375f
            val webviewWidth = BaseDeviceUtil.getScreenWidth(baseContext)
            // Scales the requested height by the screen width over 375dp. With width 1080px at
            // density 3, 375dp is 1125px and fixHeight 200 is 600px, so the height is
            // 1080/1125*600 = 576px.
            val trueH = ((webviewWidth / dpToPx(baseDimension)) * dpToPx(fixHeight.toFloat())).toInt()
            webviewContainer.updateLayoutParams {
                height = trueH
            }
        }
    }

    /**
     * 更新顶部标题
     */
    fun updateTitle(title: String) {
        LogModule.WebView.debug("更新标题: $title")
        // Skipped when the toolbar is hidden, so the text would not be visible anyway.
        if (!isTransparent) {
            tvTitle.text = title
        }
    }

    /**
     * Back handling goes to the default, which pops the fragment back stack or finishes the
     * activity.
     */
    override fun onBackPressed() {
        val frag = contentFragment
        if (frag is JsSdkHybridFragment) {
            super.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    companion object
}
