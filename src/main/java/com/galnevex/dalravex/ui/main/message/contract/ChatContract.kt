/*
 * Namespaces the chat screen's two-state heart effect enum.
 */
package com.galnevex.dalravex.ui.main.message.contract

object ChatContract {
    // 爱心特效：HIDDEN 不显示，PLAYING 播放动画
    enum class HeartAnimationState { HIDDEN, PLAYING }
}
