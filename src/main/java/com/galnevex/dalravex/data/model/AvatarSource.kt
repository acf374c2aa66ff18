package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * 头像资源定义
 * @description 支持网络头像和本地资源头像的统一数据模型
 */
@Serializable
@Keep
sealed class AvatarSource {

    /**
     * 网络头像源
     * @param url 头像图片的网络URL地址
     */
    data class Network(val url: String) : AvatarSource()

    /**
     * 本地资源头像源
     * @param resId 本地资源ID
     */
    data class Resource(val resId: Int) : AvatarSource()
}
