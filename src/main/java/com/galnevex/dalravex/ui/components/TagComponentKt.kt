package com.galnevex.dalravex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.utils.OnClickWrapper

/**
 * A [androidx.compose.foundation.layout.FlowRow] composable that displays a list of tags as text
 * widgets which can wrap onto
 * multiple rows as necessary.
 *
 * @param tags The tags that should be displayed.
 * @param maxItems Maximum number of tags to be displayed.
 * @param textColor Color of the tag text.
 * @param backgroundBrush Brush for the tag background.
 * @param backgroundColor Color for the tag background. If [backgroundBrush] is defined, then that has priority.
 * @param textSize Size of the tag text in sp.
 * @param tagHeight Optional height of each tag. If defined, all tags will be the same height.
 * @param fontWeight Font weight for the tag text.
 * @param horizontalPadding Horizontal padding of each tag.
 * @param verticalPadding Vertical padding of each tag.
 * @param cornerRadius Corner of the rectangle which contains the tag.
 * @param horizontalArrangementSpacing Horizontal space between tags.
 * @param verticalArrangementSpacing Vertical space between tags on different rows.
 * @param onTagClick Optional callback for when the user clicks on a tag. The [tag] parameter is the
 *   text value of the tag.
 * @param modifier A [androidx.compose.ui.Modifier] instance.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TagsRow(
    tags: List<String>,
    maxItems: Int = 5,
    textColor: Color = Color(0xFF5E6ABC),
    backgroundBrush: Brush? = Brush.horizontalGradient(
        listOf(
            Color(0xE6ADF1FF),
            Color(0xE6D1BFFF)
        )
    ),
    backgroundColor: Color = Color(0x3396B7FF),
    textSize: Int = 10,
    tagHeight: Dp? = null,
    fontWeight: FontWeight? = null,
    horizontalPadding: Dp = 4.dp,
    verticalPadding: Dp = 1.dp,
    cornerRadius: Dp = 4.dp,
    horizontalArrangementSpacing: Dp = 4.dp,
    verticalArrangementSpacing: Dp = 8.dp,
    onTagClick: ((String) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // An empty list emits nothing at all, so the caller's modifier (size, padding and so on) is
    // not applied either.
    if (tags.isNotEmpty()) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(horizontalArrangementSpacing),
            verticalArrangement = Arrangement.spacedBy(verticalArrangementSpacing),
            modifier = modifier,
        ) {
            // take throws IllegalArgumentException for a negative maxItems; zero leaves an empty
            // FlowRow.
            tags.take(maxItems).forEach { tag ->
                var tagModifier = if (backgroundBrush != null) {
                    // The default brush is non-null, so backgroundColor only takes effect when the
                    // caller passes backgroundBrush = null.
                    Modifier.background(backgroundBrush, RoundedCornerShape(cornerRadius))
                } else {
                    Modifier.background(backgroundColor, RoundedCornerShape(cornerRadius))
                }

                // height fixes only the height, so each tag is as wide as its text.
                tagModifier = tagHeight?.let {
                    tagModifier.height(it)
                } ?: tagModifier

                // clickable sits before padding, so the padded area also receives clicks.
                // indication = null means clicks show no ripple.
                tagModifier = onTagClick?.let {
                    tagModifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = OnClickWrapper {
                            // Here it is onTagClick, and it receives the tag text captured for
                            // this iteration.
                            it(tag)
                        },
                    )
                } ?: tagModifier

                // Padding comes after background, height and clickable, so it sits inside the fixed
                // height and under the background.
                tagModifier = tagModifier
                    .padding(
                        horizontal = horizontalPadding,
                        vertical = verticalPadding,
                    )

                // With a fixed height, the Box centers the single-line text vertically in the tag.
                // Otherwise the Text carries the modifier itself and wraps its content.
                tagHeight?.let {
                    Box(
                        modifier = tagModifier,
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = tag,
                            style = TextStyle(
                                color = textColor,
                                fontSize = textSize.sp,
                                fontWeight = fontWeight,
                            ),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                } ?: Text(
                    text = tag,
                    style = TextStyle(
                        color = textColor,
                        fontSize = textSize.sp,
                        fontWeight = fontWeight,
                    ),
                    modifier = tagModifier,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }

}
