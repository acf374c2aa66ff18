/*
 * Text helpers for display: compact counts, JSON error messages, relative timestamps, and a small
 * markup parser that turns **bold**, quoted and bracketed runs into styled AnnotatedString spans.
 * parseMarkdownText moves parsing onto Dispatchers.Default and calls the parseMarkdown extension,
 * which forwards to the recursive parseMarkdownSpans. Each nested level builds its own
 * AnnotatedString, and the caller appends it inside the style it pushed. The characters that open
 * and close quotes and brackets come from the shared quotePairs and bracketPairs maps.
 */
package com.galnevex.dalravex.utils

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Parses only the range [start, end) of the receiver; all styling arguments are passed through
 * unchanged.
 */
fun String.parseMarkdown(
    start: Int,
    end: Int,
    boldColor: Long,
    boldWeight: FontWeight,
    quoteColor: Long,
    quoteWeight: FontWeight,
    parenColor: Long,
    parenWeight: FontWeight
): AnnotatedString {
    return parseMarkdownSpans(
        text = this,
        start = start,
        end = end,
        boldColor = boldColor,
        boldWeight = boldWeight,
        quoteColor = quoteColor,
        quoteWeight = quoteWeight,
        parenColor = parenColor,
        parenWeight = parenWeight
    )
}

// 通用单位格式化
fun formatCount(count: Int, useWSuffix: Boolean): String {
    // Counts from 0 to 9999 are shown as they are. Up to 9,999,999 they get one decimal in the
    // default locale, e.g. 12345 gives "1.2w", and 9,999,999 rounds to "1000.0w". At 10,000,000
    // and above, integer division drops the fraction, e.g. 12,345,678 gives "1234w".
    return when {
        count in 0..9999 -> count.toString()
        count in 10_000..9_999_999 -> {
            val value = count / 10_000.0
            val suffix = if (useWSuffix) "w" else "万"
            String.format("%.1f%s", value, suffix)
        }
        else -> {
            val value = count / 10_000
            val suffix = if (useWSuffix) "w" else "万"
            "$value$suffix"
        }
    }
}

/**
 * If text parses as a JSON object, its "content" string is shown, falling back to text when that
 * key is absent; if parsing throws, the raw text is shown instead.
 */
suspend fun parseCustomErrorContent(text: String): AnnotatedString {
    return withContext(Dispatchers.Default) {
        val builder = AnnotatedString.Builder()
        try {
            val json = JSONObject(text)
            val content = json.optString("content", text)
            builder.append(content)
        } catch (e: Exception) {
            builder.append(text)
        }
        builder.toAnnotatedString()
    }
}

/**
 * Maps each opening character to its closing one; the straight double quote maps to itself, so the
 * next '"' closes it.
 */
val quotePairs = mapOf(
    '"' to '"',
    '「' to '」',
    '“' to '”', // 中文左右双引号
)
val bracketPairs = mapOf(
    '(' to ')',
    '（' to '）', // 中文左右括号
)

// 内部递归解析函数
fun parseMarkdownSpans(
    text: String,
    start: Int,
    end: Int,
    boldColor: Long,
    boldWeight: FontWeight,
    quoteColor: Long,
    quoteWeight: FontWeight,
    parenColor: Long,
    parenWeight: FontWeight
): AnnotatedString {
    // Walks [start, end) one token at a time. A matched "**" pair drops its markers and styles its
    // inner text. A matched quote or bracket keeps its delimiters inside the styled span. An
    // opener with no closer before end is copied literally. For example, in "**x「y」**" the bold
    // branch finds the closer at 6 and recurses on [2, 6), where 「y」 gets the quote style nested
    // inside bold.
    val builder = AnnotatedString.Builder()
    var i = start
    while (i < end) {
        when {
            // "**" is tested before the single-character cases, so a lone '*' falls through to
            // plain text.
            i + 1 < end && text[i] == '*' && text[i + 1] == '*' -> {
                val startContent = i + 2
                // The search runs over the whole string, and the end check below rejects a closer
                // found past this level's range.
                val endContent = text.indexOf("**", startContent)
                if (endContent != -1 && endContent < end) {
                    // 颜色参数为 Color 的原始打包值
                    val styleIndex = builder.pushStyle(SpanStyle(color = Color(boldColor.toULong()), fontWeight = boldWeight))
                    try {
                        builder.append(
                            parseMarkdownSpans(
                                text, startContent, endContent,
                                boldColor, boldWeight,
                                quoteColor, quoteWeight,
                                parenColor, parenWeight
                            )
                        )
                    } finally {
                        // Popping in finally keeps the style stack balanced even if the nested
                        // parse throws.
                        builder.pop(styleIndex)
                    }
                    i = endContent + 2
                } else {
                    builder.append("**")
                    i += 2
                }
            }
            quotePairs.containsKey(text[i]) -> {
                val openQuote = text[i]
                val closeQuote = quotePairs[openQuote]
                val contentStart = i + 1
                // The first closing character is used, so same-type nesting does not pair up. In
                // "(a(b)c)" the span is "(a(b)", the inner '(' is copied literally, and "c)" stays
                // plain.
                val endQuote = closeQuote?.let { text.indexOf(it, contentStart) } ?: -1
                if (closeQuote != null && endQuote != -1 && endQuote < end) {
                    val styleIndex = builder.pushStyle(SpanStyle(color = Color(quoteColor.toULong()), fontWeight = quoteWeight))
                    try {
                        builder.append(openQuote)
                        builder.append(
                            parseMarkdownSpans(
                                text, contentStart, endQuote,
                                boldColor, boldWeight,
                                quoteColor, quoteWeight,
                                parenColor, parenWeight
                            )
                        )
                        builder.append(closeQuote)
                    } finally {
                        builder.pop(styleIndex)
                    }
                    // Resumes just past the closing character, which has already been appended.
                    i = endQuote + 1
                } else {
                    builder.append(text[i])
                    i++
                }
            }
            // Checked after the quote case, so a character present in both maps would be styled as
            // a quote.
            bracketPairs.containsKey(text[i]) -> {
                val openQuote = text[i]
                val closeQuote = bracketPairs[openQuote]
                val contentStart = i + 1
                val endQuote = closeQuote?.let { text.indexOf(it, contentStart) } ?: -1
                if (closeQuote != null && endQuote != -1 && endQuote < end) {
                    val styleIndex = builder.pushStyle(SpanStyle(color = Color(parenColor.toULong()), fontWeight = parenWeight))
                    try {
                        builder.append(openQuote)
                        builder.append(
                            parseMarkdownSpans(
                                text, contentStart, endQuote,
                                boldColor, boldWeight,
                                quoteColor, quoteWeight,
                                parenColor, parenWeight
                            )
                        )
                        builder.append(closeQuote)
                    } finally {
                        builder.pop(styleIndex)
                    }
                    i = endQuote + 1
                } else {
                    builder.append(text[i])
                    i++
                }
            }
            else -> {
                builder.append(text[i].toString())
                i++
            }
        }

    }
    return builder.toAnnotatedString()
}

/**
 * Runs the whole string through the parser off the main thread; every weight defaults to
 * FontWeight.Medium.
 */
suspend fun String.parseMarkdownText(
    boldColor: Long,
    boldWeight: FontWeight = FontWeight.Medium,
    quoteColor: Long,
    quoteWeight: FontWeight = FontWeight.Medium,
    parenColor: Long,
    parenWeight: FontWeight = FontWeight.Medium
): AnnotatedString {
    return withContext(Dispatchers.Default) {
        this@parseMarkdownText.parseMarkdown(
            start = 0,
            end = this@parseMarkdownText.length,
            boldColor = boldColor,
            boldWeight = boldWeight,
            quoteColor = quoteColor,
            quoteWeight = quoteWeight,
            parenColor = parenColor,
            parenWeight = parenWeight
        )
    }
}

fun formatRelativeTime(timestamp: Long): String {
    // Both times are in the system default zone, and every comparison below uses calendar fields
    // rather than elapsed duration.
    val now = LocalDateTime.now()
    val time = LocalDateTime.ofInstant(
        Instant.ofEpochMilli(timestamp),
        ZoneId.systemDefault()
    )

    // 跨年：显示完整日期（yyyy-MM-dd）
    if (now.year - time.year >= 1) {
        // Any earlier calendar year wins. A message from Dec 31 seen on Jan 1 shows the full date,
        // not "昨日".
        return DateTimeFormatter.ofPattern("yyyy-MM-dd").format(time)
    }

    // 同年，但跨天（不是昨天，也不是今天）：显示 MM-dd
    val dayDiff = now.dayOfYear - time.dayOfYear
    if (dayDiff > 1) {
        return DateTimeFormatter.ofPattern("MM-dd").format(time)
    }

    // 昨天
    if (dayDiff == 1) {
        // Yesterday shows the clock time after the "昨日" prefix.
        val formatted = DateTimeFormatter.ofPattern("HH:mm").format(time)
        return "昨日$formatted"
    }

    // 今天
    val hourDiff = now.hour - time.hour
    if (hourDiff >= 1) {
        val formatted = DateTimeFormatter.ofPattern("HH:mm").format(time)
        return "今日$formatted"
    }

    // Reached only within the same clock hour; a difference of zero minutes falls through to "刚刚".
    val minuteDiff = now.minute - time.minute
    if (minuteDiff >= 1) {
        return "${minuteDiff}分钟前"
    }

    return "刚刚"
}
