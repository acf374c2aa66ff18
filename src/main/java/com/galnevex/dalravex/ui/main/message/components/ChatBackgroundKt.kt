/*
 * Shows a full-size image loaded through CoilCacheAsyncImage and tints it with color gradients.
 * ChatBackground adds fillMaxSize and a drawWithCache step to the caller's modifier; that step
 * builds two brushes from the drawn size, then draws the image with both gradients over it.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImagePainter
import com.galnevex.dalravex.ui.components.CoilCacheAsyncImage

@Composable
fun ChatBackground(
    imageUrl: String,
    color : Color,
    modifier : Modifier = Modifier,
    listener: ((AsyncImagePainter.State) -> Unit)? = null,
    contentDescription: String? = null,
    contentScale: ContentScale = ContentScale.Fit
)
{
    CoilCacheAsyncImage(
        imageUrl,
        modifier.fillMaxSize().drawWithCache { createBackgroundDrawResult(color,this) },
        listener,
        contentScale,
        contentDescription
    )
}

// Fades the image into the given color at the top and at the bottom.
private fun createBackgroundDrawResult(color: Color, drawScope: CacheDrawScope): DrawResult
{
    // The top band covers 143dp, fading from 0.8 alpha to clear.
    val topGradient = Brush.verticalGradient(
        listOf(
            color.copy(alpha = 0.8f),
            color.copy(alpha = 0f),
        ),
        startY = 0f,
        endY = with(drawScope) { 143.dp.toPx() },
    )
    // The eight stops are evenly spaced, so alpha reaches 0.8 four sevenths of the way down the
    // 303dp band and holds. On views shorter than 303dp, startY is negative and the band starts
    // above the top.
    val bottomGradient = Brush.verticalGradient(
        listOf(
            color.copy(alpha = 0f),
            color.copy(alpha = 0.2f),
            color.copy(alpha = 0.4f),
            color.copy(alpha = 0.7f),
            color.copy(alpha = 0.8f),
            color.copy(alpha = 0.8f),
            color.copy(alpha = 0.8f),
            color.copy(alpha = 0.8f),
        ),
        startY = drawScope.size.height - with(drawScope) { 303.dp.toPx() },
        endY = drawScope.size.height,
    )

    return drawScope.onDrawWithContent {
        // The image is drawn first so both rectangles cover it.
        drawContent()
        drawRect(topGradient)
        drawRect(bottomGradient)
    }
}
