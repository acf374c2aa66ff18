/*
 * Holds four debug switches persisted through DataStoreManager and mirrors each one in an eagerly
 * started StateFlow, so getters read synchronously from memory while setters write in the
 * background. Because writes run in coroutines, a getter called right after a setter may still
 * return the old value until the store emits the change. setDebugEnvironment also switches the
 * ConfigureCenter environment. useStreamingTransition uses the local switch when the force flag is
 * on and otherwise the remote config.
 */
package com.galnevex.dalravex.data.debug

import android.content.Context
import app.sync.ConfigNamespace
import com.ximalaya.ting.android.configurecenter.ConfigureCenter
import com.galnevex.dalravex.data.DataStoreManager
import com.galnevex.dalravex.utils.log.LogModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn

/**
 * 调试管理器
 */
class DebugManager(
    private val context: Context,
    private val dataStoreManager: DataStoreManager
) {
    /**
     * SupervisorJob keeps a failed write in one launch from cancelling the scope, so later setters
     * still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Eagerly starts collecting at construction, and the value stays at the initial true until the
     * store's first emission; the stateIn initial value matches the store default so early reads
     * agree.
     */
    private val debugEnvironment = dataStoreManager.getBoolean(KEY_DEBUG_ENVIRONMENT, true)
        .stateIn(scope, SharingStarted.Eagerly, true)

    /**
     * Defaults to false, so the remote config decides unless this is switched on.
     */
    private val forceUseLocalStreamingConfig =
        dataStoreManager.getBoolean(KEY_FORCE_USE_LOCAL_STREAMING_CONFIG, false)
            .stateIn(scope, SharingStarted.Eagerly, false)

    private val useStreamingTransition = dataStoreManager.getBoolean(KEY_USE_STREAMING_TRANSITION, true)
        .stateIn(scope, SharingStarted.Eagerly, true)

    private val showGlobalDebugPanel = dataStoreManager.getBoolean(KEY_SHOW_GLOBAL_DEBUG_PANEL, true)
        .stateIn(scope, SharingStarted.Eagerly, true)

    /**
     * Returns the cached StateFlow value without suspending or touching disk.
     */
    fun isDebugEnvironment(): Boolean = debugEnvironment.value

    fun isForceUseLocalStreamingConfig(): Boolean = forceUseLocalStreamingConfig.value

    fun isShowGlobalDebugPanel(): Boolean = showGlobalDebugPanel.value

    fun isUseStreamingTransition(): Boolean = useStreamingTransition.value

    /**
     * Exposed as a plain Flow; collectors get the current value first, and StateFlow skips repeats
     * of an equal value.
     */
    fun getDebugEnvironmentFlow(): Flow<Boolean> = debugEnvironment

    fun getForceUseLocalStreamingConfigFlow(): Flow<Boolean> = forceUseLocalStreamingConfig

    fun getShowGlobalDebugPanelFlow(): Flow<Boolean> = showGlobalDebugPanel

    fun getUseStreamingTransitionFlow(): Flow<Boolean> = useStreamingTransition

    fun setDebugEnvironment(enabled: Boolean) {
        // The flag is stored before the environment switch, and both happen after this function
        // has already returned.
        scope.launch {
            dataStoreManager.putBoolean(KEY_DEBUG_ENVIRONMENT, enabled)
            // Environment ids passed to the configure center: 4 when debugging, 1 otherwise
            ConfigureCenter.getInstance().switchEnvironment(
                context,
                if (enabled) {
                    4
                } else {
                    1
                }
            )
        }
    }

    fun setIsForceUseLocalStreamingConfig(enabled: Boolean) {
        scope.launch {
            dataStoreManager.putBoolean(KEY_FORCE_USE_LOCAL_STREAMING_CONFIG, enabled)
        }
    }

    fun setIsShowGlobalDebugPanel(enabled: Boolean) {
        scope.launch {
            dataStoreManager.putBoolean(KEY_SHOW_GLOBAL_DEBUG_PANEL, enabled)
        }
    }

    fun setIsUseStreamingTransition(enabled: Boolean) {
        scope.launch {
            dataStoreManager.putBoolean(KEY_USE_STREAMING_TRANSITION, enabled)
        }
    }

    /**
     * With force on and the local switch off, this returns false without asking ConfigureCenter;
     * with force off, a missing remote key yields true.
     */
    fun useStreamingTransition(): Boolean {
        if (isForceUseLocalStreamingConfig()) {
            val isStreaming = isUseStreamingTransition()
            LogModule.Debug.debug("useStreamingTransition()::本地配置 => $isStreaming", true)
            return isStreaming
        } else {
            val isStreaming = ConfigureCenter.getInstance().getBool(ConfigNamespace.CommonNamespace.name, CONFIG_KEY_IS_STREAMING, true)
            LogModule.Debug.debug("useStreamingTransition()::配置中心配置 => $isStreaming", true)
            return isStreaming
        }
    }

    /**
     * These key strings are the stored names, so renaming one loses the value already saved under
     * the old key.
     */
    private companion object {
        const val KEY_DEBUG_ENVIRONMENT = "debug_environment"
        const val KEY_FORCE_USE_LOCAL_STREAMING_CONFIG = "force_use_local_streaming_config"
        const val KEY_USE_STREAMING_TRANSITION = "use_streaming_transition"
        const val KEY_SHOW_GLOBAL_DEBUG_PANEL = "show_global_debug_panel"
        const val CONFIG_KEY_IS_STREAMING = "ai_response_mode_isStreaming"
    }
}
