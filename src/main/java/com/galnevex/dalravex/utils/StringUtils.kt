package com.galnevex.dalravex.utils

/**
 * 若给定字符串为 null、空或全为空白字符，则使用默认值。
 *
 * @param value 原字符串
 * @param defaultValue 默认值
 * @return 返回非空字符串
 */
fun orDefault(value: String?, defaultValue: String): String {
    // Whitespace-only input such as "  " also yields defaultValue.
    return if (value.isNullOrBlank()) defaultValue else value
}
