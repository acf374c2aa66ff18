package com.galnevex.dalravex.ui.share

import android.net.Uri
import com.galnevex.dalravex.architecture.ArchitectureMarkerTwo

/**
 * 用户意图(Intent)定义 - 遵循MVI单向数据流模式
 *
 * 表示用户在视图层的所有可能操作，例如点击、滑动等。
 * 这些意图会被发送到ViewModel中的[ShareViewModel.handleAction]方法进行处理。
 */
sealed class ShareIntent : ArchitectureMarkerTwo {

    /**
     * 加载分享内容
     * @param characterId 角色ID
     */
    data class LoadShareContent(val characterId: Long) : ShareIntent()

    /**
     * 开始分享
     * @param channel 分享渠道
     * @param imageUri 图片URI
     */
    data class ShareImage(val channel: ShareContract.ShareChannel, val imageUri: Uri) : ShareIntent()

    /**
     * 分享页面打开
     * 当分享页面打开时调用
     */
    object ShareOpened : ShareIntent()
}
