/*
 * Gives shorter names to the app's R id groups, and holds single ids as constants that Java
 * callers can reach directly.
 */
package com.galnevex.dalravex

/** 字符串资源 id */
typealias Strings = R.string

/** raw 视频资源 id */
typealias RawIds = R.raw

/** 字体资源 id */
typealias DalraVexResources = R.font

/** View id（Java 调用方） */
object IdRes {
    const val web_view = R.id.web_view
}

/** 布局资源 id（Java 调用方） */
object LayoutIds {
    const val hybrid_loading_layout = R.layout.hybrid_loading_layout
}
