package com.galnevex.dalravex.utils

import Y2.b_2
import Y2.d
import b7.a_2

class QqShareListener(private val callback: (Boolean, String) -> Unit) : b_2 {
    override fun onComplete(response: Any?) {
        a_2.a.a("QQ分享成功: $response")
        callback(true, "分享成功")
    }

    override fun a(uiError: d?) {
        a_2.a.b("QQ分享失败: ${uiError?.b}")
        callback(false, "分享失败: ${uiError?.b ?: "未知错误"}")
    }

    override fun onCancel() {
        a_2.a.a("QQ分享取消")
        callback(false, "分享已取消")
    }

    override fun b(code: Int) {
        a_2.a.n("QQ分享警告，code: $code")
    }
}
