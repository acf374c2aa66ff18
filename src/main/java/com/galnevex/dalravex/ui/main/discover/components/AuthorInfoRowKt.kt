/*
 * Renders one row with the author label on the left and, only when there are comments, an icon
 * plus a formatted count on the right. The author text takes all leftover width and is cut with an
 * ellipsis, so the count block keeps its full size. A null author name becomes an empty string,
 * and a null or non-positive count hides the whole comment block.
 */
package com.galnevex.dalravex.ui.main.discover.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.utils.formatCount

import app.chat.config.AppColors

/**
 * 作者信息行组件：作者名 + 评论数
 */
@Composable
fun AuthorInfoRow(
    authorName: String?,
    commentCount: Int?,
    authorNameColor: Color = AppColors.getPrimaryTextColor(),
    commentCountColor: Color = AppColors.getSecondaryTextColor(),
    modifier: Modifier = Modifier,
    commentIconResId: Int = AppResources.ic_discover_comment,
    showAuthorPrefix: Boolean = true,
    fontFamily: FontFamily = FontFamily.Default,
    alphaValue: Float = 1f
) {
    // 开启前缀时总是加 "@"，作者名为空时只显示 "@"
    val authorText = if (showAuthorPrefix) {
        "@" + (authorName ?: "")
    } else {
        authorName ?: ""
    }

    // This style is used only by the author text; the count builds its own 13sp style and ignores
    // fontFamily.
    val textStyle = TextStyle(
        color = authorNameColor,
        fontSize = 12.sp,
        fontFamily = fontFamily
    )

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Because of weight(1f), a long name is cut to one ellipsized line instead of pushing the
        // count off the row.
        Text(
            text = authorText,
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            style = textStyle,
            maxLines = 1
        )
        // For example, a count of 0 or -3 shows nothing on the right, and the author text then
        // fills the whole row.
        if (commentCount != null && commentCount > 0) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(1.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = commentIconResId),
                    contentDescription = "评论数"
                )
                // Together with spacedBy(1.dp), the gap between icon and number is 3dp: 1dp, then
                // this spacer, then 1dp.
                Spacer(modifier = Modifier.width(1.dp))
                // alphaValue replaces the alpha of commentCountColor here, so it changes only the
                // count text and not the icon or the author name.
                Text(
                    text = formatCount(commentCount, false),
                    modifier = Modifier.padding(top = 2.dp),
                    style = TextStyle(
                        color = commentCountColor.copy(alpha = alphaValue),
                        fontSize = 13.sp
                    )
                )
            }
        }
    }
}
