package com.galnevex.dalravex.ui.setting

import android.net.Uri
import com.galnevex.dalravex.architecture.UiEffect

/**
 * 描述：设置页面的Event（一次性事件）
 */
sealed class SettingEffect : UiEffect {
    /** 跳转页面 */
    data class JumpToWeb(val url: String) : SettingEffect()

    /** 显示Toast提示 */
    data class ShowToast(val content: String) : SettingEffect()

    /** 退出登陆后跳转到登陆页面 */
    data object NavigateToLogin : SettingEffect()

    /** 跳转到青少年模式开关页面 */
    data object NavigateToYouthMode : SettingEffect()

    /** 显示注销二次确认对话框 */
    data object ShowDeleteAccountConfirmDialog : SettingEffect()

    /** 分享日志文件 */
    data class ShareLogFile(val uri: Uri, val mimeType: String) : SettingEffect()

    /** 跳转到关于我们页面 */
    data object NavigateToAbout : SettingEffect()

    /** 跳转到调试页面 */
    data object NavigateToDebug : SettingEffect()
}
