/*
 * Shows a circular avatar loaded from either a network URL or a drawable resource id, with an
 * optional ring drawn around it. The ring comes from a draw modifier placed ahead of the circle
 * clip, so the clip shapes only the image and not the ring.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import coil3.compose.AsyncImage
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.data.model.AvatarSource

// Draws the content, then a ring whose stroke lies just outside the content bounds.
private fun drawRingBorder(
    border: RoundAvatarBorder,
    scope: ContentDrawScope
) = run {
    scope.drawContent()
    val strokeWidthPx = with(scope) {
        border.width.toPx()
    }
    // The radius is half the smaller side plus half the stroke, so the stroke's inner edge meets
    // the content edge: a 40 px avatar with a 4 px stroke gets radius 22, covering 20 to 24 px
    // from the centre.
    val haloHalfSize = (scope.size.minDimension / 2f) + (strokeWidthPx / 2f)
    scope.drawCircle(
        color = border.color,
        radius = haloHalfSize,
        style = Stroke(width = strokeWidthPx)
    )
}

@Composable
fun RoundAvatar(
    source: AvatarSource,
    modifier: Modifier = Modifier,
    border: RoundAvatarBorder? = null
) {
    val borderModifier = if (border != null) {
        Modifier.drawWithContent { drawRingBorder(border, this) }
    } else {
        Modifier
    }
    val baseModifier = modifier.then(borderModifier).clip(CircleShape)

    // Both branches fall back to the default avatar drawable on error, and only the network branch
    // also shows it as a placeholder while loading.
    when (source) {
        is AvatarSource.Network -> CoilCacheAsyncImage(
            imageUrl = source.url,
            contentDescription = "avatar",
            modifier = baseModifier,
            placeholder = painterResource(AppResources.ic_default_avater),
            error = painterResource(AppResources.ic_default_avater),
            scale = ContentScale.Crop
        )

        is AvatarSource.Resource -> AsyncImage(
            model = source.resId,
            contentDescription = "avatar",
            modifier = baseModifier,
            error = painterResource(AppResources.ic_default_avater),
            contentScale = ContentScale.Crop
        )
    }
}
