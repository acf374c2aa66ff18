/*
 * Draws a modal two-button confirmation dialog with Compose: a centred title, an optional message,
 * a horizontal divider and a row with the dismiss action on the left and the confirm action on the
 * right. The dialog never hides itself. Both buttons and any dismiss request only invoke the
 * caller's callbacks, so the caller must stop composing it to close it. With the default
 * properties, back press and outside taps do not dismiss it, which leaves the two buttons as the
 * only exits. The window dim level is applied from inside the dialog content.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider

/**
 * The default properties turn off the platform default width, so the card's width comes entirely
 * from the Surface modifiers below. `dimAmount` is passed straight to the window and is expected
 * to be in the 0 to 1 range. Both callbacks are required, because there is no other way out with
 * the default properties.
 */
@Composable
fun CommonDialog(
    title: String,
    message: String? = null,
    confirmText: String = "确认",
    dismissText: String = "取消",
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    dimAmount: Float = 0.5f,
    properties: DialogProperties = DialogProperties(
        dismissOnBackPress = false,
        dismissOnClickOutside = false,
        usePlatformDefaultWidth = false
    )
) {
    // `onDismissRequest` only fires when `properties` allow back press or outside-click dismissal.
    // With the defaults, it is reached only through the dismiss button.
    Dialog(
        onDismissRequest = onDismiss,
        properties = properties,
    ) {
        // Inside Dialog content, the composed view's parent is expected to provide the dialog
        // window. The safe cast yields null otherwise, and then the dim step is skipped instead of
        // failing. The dim call runs again on every recomposition of this lambda.
        val dialogWindow = (LocalView.current.parent as? DialogWindowProvider)?.window
        dialogWindow?.setDimAmount(dimAmount)

        // This full-width box centres the card horizontally, which is needed because the platform
        // default width is disabled.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // Surface draws its shape and colour after this modifier chain, so the 57dp padding
            // sits outside the white card. On a wide window the box is capped at 400dp and the
            // card is 400 - 114 = 286dp wide. In a 360dp window the card is 360 - 114 = 246dp
            // wide.
            Surface(
                modifier = Modifier
                    .widthIn(max = 400.dp)
                    .wrapContentSize()
                    .padding(horizontal = 57.dp),
                shape = RoundedCornerShape(15.dp),
                color = Color.White,
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The bottom padding is 24dp for a title-only dialog and 20dp when a message
                    // follows, to balance the space above the divider.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp)
                            .padding(
                                top = 24.dp,
                                bottom = if (message == null) 24.dp else 20.dp
                            ),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            modifier = Modifier.fillMaxWidth(),
                            text = title,
                            style = TextStyle(
                                color = Color(0xFF111111),
                                fontSize = 16.sp,
                                textAlign = TextAlign.Center,
                                fontWeight = FontWeight.Medium,
                            ),
                        )
                        // The 12dp spacer and the message text are emitted only when a message is
                        // given. A null message adds nothing.
                        message?.let {
                            Spacer(Modifier.height(12.dp))
                            Text(
                                modifier = Modifier.fillMaxWidth(),
                                text = message,
                                style = TextStyle(
                                    color = Color(0xFF333333),
                                    fontSize = 12.sp,
                                    textAlign = TextAlign.Center,
                                ),
                            )
                        }
                    }

                    // This 1dp grey line separates the text block from the button row.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(Color(0xFFE0E0E0))
                    )

                    // The row has a fixed 45dp height, matching each button's height and the
                    // vertical divider's height.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(45.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Passing a remembered interaction source with a null indication removes
                        // the press ripple. Each button keeps its own source across
                        // recompositions.
                        val noInteractionSource = remember { MutableInteractionSource() }
                        // The weight splits the row width left after the 1dp divider equally
                        // between the two buttons. For a 286dp card, each button is (286 - 1) / 2
                        // = 142.5dp wide. Tapping anywhere in this box calls `onDismiss`.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth()
                                .height(45.dp)
                                .clickable(
                                    interactionSource = noInteractionSource,
                                    indication = null,
                                    onClick = onDismiss,
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                modifier = Modifier.fillMaxWidth(),
                                text = dismissText,
                                style = TextStyle(
                                    color = Color(0xFF111111),
                                    fontSize = 16.sp,
                                    textAlign = TextAlign.Center,
                                    fontWeight = FontWeight.Medium,
                                ),
                            )
                        }

                        // This vertical 1dp divider sits between the two buttons and is excluded
                        // from the weighted split.
                        Box(
                            modifier = Modifier
                                .width(1.dp)
                                .height(45.dp)
                                .background(Color(0xFFE0E0E0))
                        )

                        val yesInteractionSource = remember { MutableInteractionSource() }
                        // The confirm button mirrors the dismiss button but calls `onConfirm`, and
                        // its label is drawn in the accent blue.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth()
                                .height(45.dp)
                                .clickable(
                                    interactionSource = yesInteractionSource,
                                    indication = null,
                                    onClick = onConfirm,
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                modifier = Modifier.fillMaxWidth(),
                                text = confirmText,
                                style = TextStyle(
                                    color = Color(0xFF3D66FE),
                                    fontSize = 16.sp,
                                    textAlign = TextAlign.Center,
                                    fontWeight = FontWeight.Medium,
                                ),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows the dialog with sample title, message and confirm label, keeping the default dismiss label
 * and using no-op callbacks.
 */
@Preview
@Composable
fun CommonDialogPreview() {
    CommonDialog(
        title = "确认开启新聊天？",
        message = "开启新聊天后，原有聊天记录不会被覆盖，可在消息列表中查看",
        confirmText = "确认开启",
        onConfirm = {},
        onDismiss = {}
    )
}
