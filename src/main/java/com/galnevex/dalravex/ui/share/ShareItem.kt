package com.galnevex.dalravex.ui.share

/**
 * 分享项目数据模型
 *
 * @property channel 分享渠道
 * @property title 显示标题
 * @property iconResId 图标资源ID
 */
data class ShareItem(
    val channel: ShareContract.ShareChannel,
    val title: String,
    val iconResId: Int
)
