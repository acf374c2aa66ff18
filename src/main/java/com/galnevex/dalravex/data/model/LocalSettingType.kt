/*
 * Lists the settings-page rows in declaration order, each carrying its default title as label.
 */
package com.galnevex.dalravex.data.model

/**
 * 设置页条目类型，label 为条目默认标题。
 */
enum class LocalSettingType(val label: String) {
    YOUNG_MODE("青少年模式"),
    REMOTE(""),
    UPLOAD_LOG("上传日志"),
    ABOUT("关于我们"),
    DELETE_ACCOUNT("注销账号"),
    DEBUG("调试"),
    LOGOUT("退出登录")
}
