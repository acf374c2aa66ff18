package com.galnevex.dalravex.ui.setting

import com.galnevex.dalravex.architecture.UiAction
import com.galnevex.dalravex.data.model.LocalSettingItem

/**
 * 描述：设置页面的Action（用户操作）
 */
sealed class SettingAction : UiAction {
    /** 点击某个设置项 */
    data class ClickItem(val item: LocalSettingItem) : SettingAction()

    /** 确认注销账户 */
    data object ConfirmDeleteAccount : SettingAction()
}
