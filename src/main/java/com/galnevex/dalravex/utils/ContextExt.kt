/*
 * Context helpers for toasts, clipboard copying, finding the hosting Activity and log directories,
 * plus a Base64 string encoder. Each extension has a context-first top-level twin for Java
 * callers. The twins are renamed with JvmName so the two forms do not compile to the same static
 * method.
 */
package com.galnevex.dalravex.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.util.Base64
import android.widget.Toast
import java.io.File

fun Context.showToast(message: String, short: Boolean = true) {
    // A short value of true maps to LENGTH_SHORT; anything else shows the toast long.
    Toast.makeText(this, message, if (short) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show()
}

/**
 * Without this name, the function would compile to showToast(Context, String, boolean), the same
 * JVM signature as the extension above.
 */
@JvmName("showToastIn")
fun showToast(context: Context, message: String, short: Boolean = true) = context.showToast(message, short)

/**
 * This toast is always the short duration.
 */
fun showShortToast(context: Context, message: String) = context.showToast(message)

fun Context.copyToClipboard(text: String) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The clip is plain text with a null label and replaces whatever was on the clipboard.
    clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
}

/**
 * This is renamed for the same reason as showToastIn, since the extension compiles to
 * copyToClipboard(Context, String).
 */
@JvmName("copyToClipboardIn")
fun copyToClipboard(context: Context, text: String) = context.copyToClipboard(text)

/**
 * 沿 ContextWrapper 链向上查找 Activity，找不到时返回 null。
 */
tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/**
 * 日志目录 files/log，不存在时创建。
 */
fun Context.getLogDir(): File = File(filesDir, "log").apply { mkdirs() }

/**
 * 崩溃日志目录，在日志目录下，随日志一起分享。
 */
fun getCrashLogDir(context: Context): File = File(context.getLogDir(), "crash")

/**
 * 上传前对敏感字段做 Base64 编码（UTF-8，无换行）。
 */
fun String.encrypt(): String = Base64.encodeToString(toByteArray(), Base64.NO_WRAP)
