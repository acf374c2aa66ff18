/*
 * Shows a video from a URL inside Compose by hosting a Media3 PlayerView in an AndroidView and
 * driving it through one remembered VideoPlayerHelper. The helper's stateFlow is collected as
 * Compose state, and that state drives the error and completion callbacks, the ready flag, and the
 * loading and error overlays. A lifecycle observer forwards the host's resume, pause and destroy
 * events to the helper. The helper is also released when the composable leaves composition. Setup
 * happens once, inside the view factory, in a fixed order: initialise, configure, bind, load, then
 * notify the caller.
 */
package com.galnevex.dalravex.ui.components.media

import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.galnevex.dalravex.utils.media.VideoPlayerHelper

/**
 * 视频播放器组件
 * @param url 视频地址
 * @param modifier 修饰符
 * @param autoPlay 是否自动播放
 * @param useController 是否显示控制器
 * @param keepScreenOn 播放时是否保持屏幕常亮
 * @param aspectRatio 视频宽高比（width/height），为null时将填充父容器
 * @param resizeMode 视频缩放模式
 * @param onPlayerReady 播放器准备完成回调
 * @param onCompleted 播放完成回调
 * @param onError 播放错误回调
 * @param backgroundColor 背景颜色
 * @param hideUntilReady 是否在准备完成前隐藏播放器视图
 * @param showLoading 是否显示加载指示器
 * @param showError 是否显示错误消息
 * @param fullBleed 是否全出血模式（完全填充，无圆角，无间距）
 * @param muted 是否静音
 * @param loopCount 播放结束后从头重播的次数
 */
@Composable
fun VideoPlayer(
    url: String,
    modifier: Modifier = Modifier,
    autoPlay: Boolean = true,
    useController: Boolean = false, // 默认禁用原生控制器
    keepScreenOn: Boolean = false,
    aspectRatio: Float? = 16f / 9f,
    resizeMode: Int = AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
    fullBleed: Boolean = true, // 默认全出血模式
    onPlayerReady: ((VideoPlayerHelper) -> Unit)? = null,
    onCompleted: (() -> Unit)? = null,
    onError: ((String?) -> Unit)? = null,
    backgroundColor: Color = Color.Transparent,
    hideUntilReady: Boolean = true, // 默认在准备好之前隐藏视图
    showLoading: Boolean = false,
    showError: Boolean = false,
    muted: Boolean = false,
    loopCount: Int = 0
) {
    val context = LocalContext.current
    // The lifecycle owner is the key of the DisposableEffect below, so a different owner removes
    // the old observer, releases the helper and registers a new observer.
    val lifecycleOwner = LocalLifecycleOwner.current
    
    // 创建视频播放器帮助类
    val videoPlayerHelper = remember { VideoPlayerHelper(context) }
    
    // 收集播放器状态
    val playerState by videoPlayerHelper.stateFlow.collectAsState()
    
    // 使用状态变量跟踪准备完成的状态
    val isReady = remember { mutableStateOf(false) }
    
    // 管理生命周期
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Playback follows the host: play() on resume and pause() on pause.
                Lifecycle.Event.ON_RESUME -> {
                    videoPlayerHelper.play()
                }
                Lifecycle.Event.ON_PAUSE -> {
                    videoPlayerHelper.pause()
                }
                Lifecycle.Event.ON_DESTROY -> {
                    videoPlayerHelper.release()
                }
                else -> {}
            }
        }
        
        // A newly added observer is brought up to the lifecycle's current state, so adding it
        // while the host is already resumed delivers ON_RESUME and calls play() straight away.
        lifecycleOwner.lifecycle.addObserver(observer)
        
        // Runs when the composable leaves composition or the lifecycle owner changes.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            videoPlayerHelper.release()
        }
    }
    
    // 处理错误
    LaunchedEffect(playerState.isError) {
        // This effect is keyed on the isError flag only, so onError fires once per false-to-true
        // change and not when just the message changes.
        if (playerState.isError) {
            onError?.invoke(playerState.errorMessage)
        }
    }
    
    // 处理完成
    LaunchedEffect(playerState.isCompleted) {
        // Keyed on isCompleted, so onCompleted fires once each time the flag turns true.
        if (playerState.isCompleted) {
            onCompleted?.invoke()
        }
    }
    
    // 处理就绪状态
    LaunchedEffect(playerState.isPreparing) {
        // isReady is only ever set to true and nothing resets it, so the view stays visible after
        // the first successful preparation.
        if (!playerState.isPreparing && !playerState.isError) {
            isReady.value = true
        }
    }
    
    // 全出血模式 vs 常规模式
    val containerModifier = if (aspectRatio != null && !fullBleed) {
        // The rounded, fixed-ratio box is used only when an aspect ratio is given and fullBleed is
        // false. For example, a width of 360dp at 16/9 gives a height of 202.5dp. With the default
        // fullBleed of true, this branch is skipped.
        modifier
            .fillMaxWidth()
            .aspectRatio(aspectRatio)
            .clip(RoundedCornerShape(4.dp)) // 微小圆角，接近直角
            .background(backgroundColor)
    } else {
        // Full-bleed mode, or no aspect ratio: the box fills the whole parent.
        modifier
            .fillMaxSize()
            .background(backgroundColor)
    }
    
    // Children are drawn in order, so the spinner and the error text sit on top of the video.
    Box(
        modifier = containerModifier,
        contentAlignment = Alignment.TopStart
    ) {
        // 视频播放器视图
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    // The factory runs once per view, so later changes to url, muted, loopCount or
                    // the view flags do not reach the player; update only handles visibility.
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    
                    // 原生播放控制条
                    this.useController = useController
                    
                    // 配置其他属性
                    this.keepScreenOn = keepScreenOn
                    // The default RESIZE_MODE_ZOOM fills the area and crops the video to keep its
                    // ratio.
                    this.resizeMode = resizeMode
                    
                    // 背景和状态
                    setBackgroundColor(android.graphics.Color.TRANSPARENT)
                    // A transparent shutter lets the Box's backgroundColor show through before the
                    // first frame.
                    setShutterBackgroundColor(android.graphics.Color.TRANSPARENT)
                    
                    // 设置可见性
                    if (hideUntilReady) {
                        // INVISIBLE, unlike GONE, keeps the view's layout size while it is hidden.
                        visibility = android.view.View.INVISIBLE
                    }
                    
                    // 初始化播放器并绑定到视图
                    videoPlayerHelper.initPlayer()
                    // Mute and loopCount are applied after initPlayer() and before loadUrl(), so
                    // they are set up before the media is loaded.
                    videoPlayerHelper.setMuted(muted)
                    videoPlayerHelper.loopCount = loopCount
                    videoPlayerHelper.bindPlayerView(this)
                    
                    // 加载URL，autoPlay为true时自动播放
                    videoPlayerHelper.loadUrl(url, autoPlay)
                    
                    // 播放器准备回调
                    onPlayerReady?.invoke(videoPlayerHelper)
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { playerView ->
                // 准备完成后显示播放器视图
                if (hideUntilReady && isReady.value && playerView.visibility != android.view.View.VISIBLE) {
                    // Reading isReady here makes the update block run again when the flag flips,
                    // so the view is shown exactly once.
                    playerView.visibility = android.view.View.VISIBLE
                }
            }
        )
        
        // 加载指示器 - 仅当需要时才添加
        if (showLoading && (playerState.isBuffering || playerState.isPreparing)) {
            // Shown only while buffering or preparing, and only if the caller asked for it.
            CircularProgressIndicator(
                modifier = Modifier
                    .size(48.dp)
                    .align(Alignment.Center),
                color = MaterialTheme.colorScheme.primary
            )
        }
        
        // 错误消息
        if (showError && playerState.isError) {
            // The error box is centred with 16dp padding, and its message is drawn in white.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center)
                    .padding(16.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "播放出错: ${playerState.errorMessage}",
                    color = Color.White,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
