package com.galnevex.dalravex.ui.share

import android.net.Uri
import com.galnevex.dalravex.architecture.ArchitectureMarkerOne

/**
 * 视图层副作用，表示一次性事件
 */
sealed class ShareEffect : ArchitectureMarkerOne {
    /**
     * 分享失败提示
     * @param channel 分享渠道
     * @param reason 失败原因
     */
    data class ShareFailed(val channel: ShareContract.ShareChannel, val reason: String) : ShareEffect()
    
    /**
     * 请求分享到QQ
     * @param title 标题
     * @param summary 内容摘要
     * @param targetUrl 跳转链接
     * @param imagePath 图片路径
     */
    data class RequestQQShare(
        val title: String?,
        val summary: String?,
        val targetUrl: String?,
        val imagePath: String?
    ) : ShareEffect()
    
    /**
     * 请求分享到小红书
     * @param title 标题
     * @param content 内容
     * @param imageUris 图片Uri列表
     */
    data class RequestXhsShare(
        val title: String?,
        val content: String?,
        val imageUris: List<Uri>
    ) : ShareEffect()
}
