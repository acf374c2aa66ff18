/*
 * Draws a Material3 Text whose last few characters fade to transparent. The Text reports its
 * layout through onTextLayout into remembered state, and drawWithContent reads that state to paint
 * a gradient mask over the trailing characters on every line they reach. The graphicsLayer block
 * sets alpha below 1, which makes the text render in its own offscreen layer before the mask is
 * blended. Layout must run before the mask can be placed, so until the first layout result arrives
 * the text draws with no fade.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import kotlin.math.max
import kotlin.math.min

/**
 * Every parameter except the last two is passed straight to Text; fadeLength counts characters of
 * text, not pixels, and a value of zero or less turns the fade off.
 */
@Composable
fun CommonFadeEdgeText(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    inlineContent: Map<String, InlineTextContent> = mapOf(),
    onLayout: (TextLayoutResult) -> Unit = ignoreTextLayout,
    style: TextStyle = LocalTextStyle.current,
    fadeEnabled: Boolean = true,
    fadeLength: Int = 4
) {
    // Holds the latest layout and starts as null. Because it is read inside the draw lambda, a new
    // layout result makes the draw phase run again.
    var mLayoutResult: TextLayoutResult? by remember { mutableStateOf<TextLayoutResult?>(value = null) }
    Text(
        text = text,
        modifier = modifier
            .graphicsLayer(block = applyLayerAlpha)
            .drawWithContent {
                // Draws the normal text content first and then applies the mask over it.
                drawFadeEdge(fadeEnabled, fadeLength, text, mLayoutResult, this)
            },
        color = color,
        fontSize = fontSize,
        fontStyle = fontStyle,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        letterSpacing = letterSpacing,
        textDecoration = textDecoration,
        textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        minLines = minLines,
        inlineContent = inlineContent,
        onTextLayout = { onTextLayout(onLayout, {
            // The layout is stored before the caller's onLayout runs, following the order set in
            // onTextLayout below.
            mLayoutResult = it
        }, it) },
        style = style
    )
}

/**
 * A no-op default, so callers that don't need the layout result can leave onLayout out.
 */
private val ignoreTextLayout: (TextLayoutResult) -> Unit = {}

/**
 * Saves the layout for the fade and then forwards the same result unchanged to the caller's
 * callback.
 */
private inline val onTextLayout: (
    onLayout: (TextLayoutResult) -> Unit,
    setLayoutResult: (TextLayoutResult) -> Unit,
    layoutResult: TextLayoutResult
) -> Unit
    get() = { onLayout,
              setLayoutResult,
              layoutResult ->
        setLayoutResult(layoutResult)
        onLayout(layoutResult)
    }

// Offscreen layer so the DstIn blend only masks this text's own pixels
private inline val applyLayerAlpha: GraphicsLayerScope.() -> Unit
    get() = { alpha = 0.99f }

// Fades out the last fadeLength characters with a horizontal gradient mask per line
private inline val drawFadeEdge: (fadeEnabled: Boolean,
                                  fadeLength: Int,
                                  text: AnnotatedString,
                                  layoutResult: TextLayoutResult?,
                                  drawScope: ContentDrawScope) -> Unit
    get() = { fadeEnabled,
              fadeLength,
              text,
              mLayoutResult,
              drawScope ->
        drawScope.drawContent()
        if (fadeEnabled && mLayoutResult != null && fadeLength > 0) {
            val layoutResult = mLayoutResult
            val length = text.length
            // The index where the fade begins, counted over the whole text. For example, length 10
            // with fadeLength 4 gives 6, while length 3 clamps to 0, so the entire text fades.
            val fadePos = max(length - fadeLength, 0)
            for (line in 0 until layoutResult.lineCount) {
                val start = layoutResult.getLineStart(line)
                val end = layoutResult.getLineEnd(line)
                // getLineEnd is exclusive, so a line ending at or before fadePos holds no faded
                // characters and is skipped.
                if (end > fadePos) {
                    val left = max(fadePos, start)
                    val right = min(length, end)
                    val leftX = layoutResult.getHorizontalPosition(left, false)
                    val rightX = layoutResult.getHorizontalPosition(right, false)
                    val top = layoutResult.getLineTop(line)
                    val height = layoutResult.getLineBottom(line) - layoutResult.getLineTop(line)
                    val width = rightX - leftX
                    // If the span has zero or negative horizontal width, nothing is drawn for that
                    // line.
                    if (width > 0) {
                        // DstIn keeps the existing text pixels scaled by the brush alpha. White
                        // keeps them fully opaque at leftX and Transparent clears them at rightX,
                        // so the text's alpha ramps down across the span.
                        drawScope.drawRect(
                            brush = Brush.horizontalGradient(
                                listOf(Color.White, Color.Transparent),
                                startX = leftX,
                                endX = rightX,
                                tileMode = TileMode.Clamp
                            ),
                            blendMode = BlendMode.DstIn,
                            topLeft = Offset(leftX, top),
                            size = Size(width, height)
                        )
                    }
                }
            }
        }
    }
