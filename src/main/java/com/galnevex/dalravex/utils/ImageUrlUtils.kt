package com.galnevex.dalravex.utils

/**
 * 调用方带来的图片地址优先（页面打开即可显示），为空时用接口返回的地址。
 */
fun pickImageUrl(preferredUrl: String?, loadedUrl: String): String =
    preferredUrl?.takeIf { it.isNotBlank() } ?: loadedUrl
