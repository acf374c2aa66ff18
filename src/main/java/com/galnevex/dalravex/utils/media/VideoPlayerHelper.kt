/*
 * Wraps one ExoPlayer and publishes its state as an immutable PlaybackState through stateFlow.
 * initPlayer builds the player lazily, and loadUrl calls it, so bindPlayerView attaches a player
 * only after one of them has run. The listener copies the current state and changes just the
 * fields an event affects, while play, pause and loadUrl set fields directly before the player
 * reports back. release tears the player down and resets the state, and a later loadUrl builds a
 * new player.
 */
package com.galnevex.dalravex.utils.media

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 视频播放器帮助类
 * 封装ExoPlayer的初始化和媒体加载逻辑
 */
class VideoPlayerHelper(private val context: Context) {

    // 播放器实例
    private var player: ExoPlayer? = null
    
    // 状态管理
    private val _playbackState = MutableStateFlow(PlaybackState())
    val stateFlow: StateFlow<PlaybackState> = _playbackState.asStateFlow()
    
    // 当前视频URL
    private var currentUrl: String? = null

    // 播放结束后从头重播的次数，以及已重播的次数
    var loopCount = 0
    /**
     * loops counts replays of the current media and is reset by loadUrl. With loopCount = 2 the
     * media plays three times before isCompleted is set.
     */
    private var loops = 0
    
    /**
     * 播放状态数据类
     */
    data class PlaybackState(
        val isPlaying: Boolean = false,
        val isPreparing: Boolean = false,
        val isBuffering: Boolean = false,
        val isCompleted: Boolean = false,
        val isError: Boolean = false,
        val errorMessage: String = "",
        val currentPosition: Long = 0,
        val duration: Long = 0,
        val url: String = ""
    )
    
    /**
     * 初始化播放器
     */
    fun initPlayer() {
        /**
         * The null check keeps repeat calls from building a second player or adding the listener
         * twice.
         */
        if (player == null) {
            player = ExoPlayer.Builder(context).build().apply {
                // 添加事件监听
                addListener(playerListener)
            }
        }
    }
    
    /**
     * 播放器事件监听器
     */
    private val playerListener = object : Player.Listener {
        // STATE_IDLE and any other state leave the published state unchanged.
        override fun onPlaybackStateChanged(state: Int) {
            when (state) {
                Player.STATE_BUFFERING -> {
                    // onIsPlayingChanged, onPlayerError and reaching STATE_READY clear
                    // isBuffering.
                    _playbackState.value = _playbackState.value.copy(
                        isBuffering = true
                    )
                }
                // duration falls back to 0 when player is null.
                Player.STATE_READY -> {
                    _playbackState.value = _playbackState.value.copy(
                        isPreparing = false,
                        isBuffering = false,
                        duration = player?.duration ?: 0
                    )
                }
                // While replays remain, the end is hidden from observers: the player is rewound
                // and restarted, and isCompleted stays false.
                Player.STATE_ENDED -> if (loops < loopCount) {
                    loops++
                    player?.seekTo(0)
                    player?.play()
                } else {
                    _playbackState.value = _playbackState.value.copy(
                        isPlaying = false,
                        isCompleted = true
                    )
                }
            }
        }
        
        override fun onPlayerError(error: PlaybackException) {
            // Codes not listed fall through to a generic message that carries the numeric code.
            val message = when (error.errorCode) {
                PlaybackException.ERROR_CODE_TIMEOUT -> "连接超时"
                PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK -> "运行时检查失败"
                PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED -> "音频初始化失败"
                PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED -> "音频写入失败"
                PlaybackException.ERROR_CODE_DRM_UNSPECIFIED -> "DRM错误"
                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED -> "网络连接失败"
                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> "网络连接超时"
                PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE -> "无效的HTTP内容类型"
                PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> "HTTP状态错误"
                PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> "文件未找到"
                PlaybackException.ERROR_CODE_IO_NO_PERMISSION -> "无权限访问"
                else -> "未知错误(${error.errorCode})"
            }
            
            // isError stays set until the next loadUrl clears it.
            _playbackState.value = _playbackState.value.copy(
                isPlaying = false,
                isBuffering = false,
                isError = true,
                errorMessage = message
            )
        }
        
        // A null item is ignored, and an item without local configuration sets url to empty.
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            mediaItem?.let {
                _playbackState.value = _playbackState.value.copy(
                    url = it.localConfiguration?.uri?.toString() ?: ""
                )
            }
        }
        
        // The player's own playing flag overwrites the value that play, pause or loadUrl set ahead
        // of it.
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            _playbackState.value = _playbackState.value.copy(
                isPlaying = isPlaying,
                isBuffering = false
            )
        }
    }
    
    /**
     * 将播放器绑定到PlayerView
     */
    fun bindPlayerView(playerView: PlayerView) {
        // Before initPlayer or loadUrl has run, this assigns null and leaves the view without a
        // player.
        playerView.player = this.player
    }
    
    /**
     * 加载视频URL
     */
    fun loadUrl(url: String, autoPlay: Boolean) {
        currentUrl = url
        // Resetting loops here gives each loaded URL the full loopCount replays.
        loops = 0
        initPlayer()
        
        player?.let { exoPlayer ->
            val mediaItem = MediaItem.fromUri(url)
            exoPlayer.setMediaItem(mediaItem)
            exoPlayer.prepare()
            
            // Without autoPlay the media is prepared but stays paused, and the state update below
            // still records isPlaying from autoPlay.
            if (autoPlay) {
                exoPlayer.play()
            }
        }
        
        // 更新状态
        _playbackState.value = _playbackState.value.copy(
            isPreparing = true,
            isPlaying = autoPlay,
            isCompleted = false,
            isError = false,
            errorMessage = "",
            url = url
        )
    }
    
    /**
     * 静音（音量 0）或恢复音量
     */
    fun setMuted(muted: Boolean) {
        // Unmuting always restores full volume 1f, not any level set earlier.
        player?.volume = if (muted) 0f else 1f
    }

    /**
     * 播放视频
     */
    fun play() {
        player?.play()
        _playbackState.value = _playbackState.value.copy(isPlaying = true)
    }
    
    /**
     * 暂停视频
     */
    fun pause() {
        player?.pause()
        _playbackState.value = _playbackState.value.copy(isPlaying = false)
    }
    
    /**
     * 跳转到指定位置
     */
    fun seekTo(position: Int) {
        // The position is taken as milliseconds and widened to Long, and the published state is
        // not updated here.
        player?.seekTo(position.toLong())
    }
    
    /**
     * 释放资源
     */
    fun release() {
        player?.apply {
            stop()
            // The listener is removed before release so that no late callback writes into the
            // state that is reset below.
            removeListener(playerListener)
            clearMediaItems()
            release()
        }
        // Clearing player lets the next initPlayer or loadUrl build a fresh instance.
        player = null
        currentUrl = null
        _playbackState.value = PlaybackState()
    }
}
