package com.galnevex.dalravex.ui.main.mine.invite

import com.galnevex.dalravex.architecture.UiIntent

/**
 * 邀请意图
 * 定义用户的操作
 */
sealed class InviteIntent : UiIntent {
    /**
     * 加载邀请信息
     */
    data object LoadInviteInfo : InviteIntent()

    /**
     * 复制邀请码
     */
    data object CopyInviteCode : InviteIntent()
}
