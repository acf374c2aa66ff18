/*
 * Lists the channels a share can go to, as an enum inside a holder object.
 */
package com.galnevex.dalravex.ui.share

object ShareContract {
    /**
     * 分享渠道
     */
    enum class ShareChannel {
        WECHAT_FRIEND,
        WECHAT_MOMENTS,
        QQ_FRIEND,
        XIAOHONGSHU
    }
}
