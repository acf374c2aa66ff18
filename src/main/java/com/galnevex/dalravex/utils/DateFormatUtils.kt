/*
 * Formats epoch-millisecond timestamps as text with a given pattern, defaulting to date plus hour
 * and minute.
 */
package com.galnevex.dalravex.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatUtils {
    fun format(dateTime: Long, pattern: String = "yyyy-MM-dd HH:mm"): String {
        val date = Date(dateTime)
        // A fresh formatter is built on each call, so no SimpleDateFormat instance is shared
        // between threads; the device locale and default time zone apply.
        val sdf = SimpleDateFormat(pattern, Locale.getDefault())
        return sdf.format(date)
    }
}
