/*
 * Every time accessor, whatever its name, returns System.currentTimeMillis() from the device
 * clock. format and getDateString render that instant with the given pattern, default locale and
 * default time zone.
 */
package com.galnevex.dalravex.utils.ntp

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 应用内统一的当前时间（毫秒）与时间格式化。
 */
class NtpTimeManager(private val context: Context) {

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    fun getCurrentTimeMillis(): Long = currentTimeMillis()

    fun nowMillis(): Long = currentTimeMillis()

    fun now(): Long = currentTimeMillis()

    fun getCurrentTime(): Long = currentTimeMillis()

    /**
     * A new SimpleDateFormat is made on each call. That class is not thread-safe, so sharing one
     * instance across threads would need locking.
     */
    fun format(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(currentTimeMillis()))

    fun getDateString(pattern: String): String = format(pattern)
}
