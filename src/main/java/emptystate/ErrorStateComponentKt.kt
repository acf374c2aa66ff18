/*
 * Renders an error placeholder made of an illustration, an optional title, a message and a
 * fixed-size retry button that calls onRetry when tapped. The style argument is checked in several
 * separate when expressions, which pick the button's gradient fill or outline, the text colors and
 * the title weight, so a new ErrorStateStyle value needs a branch in each of them. Content is
 * stacked top-down and centered horizontally in a full-width column with 16dp padding.
 */
package emptystate

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.foundation.shape.RoundedCornerShape
import app.chat.config.AppColors
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.ui.components.state.ErrorStateStyle

@Composable
@Suppress("FunctionName")
fun ErrorStateComponent(
    modifier: Modifier = Modifier,
    title: String = "网络连接失败",
    message: String = "请检查您的网络设置",
    buttonText: String = "重新加载",
    imageRes: Int = AppResources.ic_common_error_pager,
    style: ErrorStateStyle = ErrorStateStyle.DARK,
    onRetry: () -> Unit,
) {
    // The background and border calls share this shape so the gradient fill and the outline use
    // the same 18dp corners.
    val buttonShape = RoundedCornerShape(18.dp)
    // This is built once before layout and appended with then after the button's width and height,
    // so it paints inside the 124 by 36 dp area.
    val buttonBackgroundModifier = when (style) {
        ErrorStateStyle.DARK -> Modifier.background(
            brush = Brush.horizontalGradient(
                colors = listOf(ComposeColor(0xFF7368FF), ComposeColor(0xFF4488FF)),
            ),
            shape = buttonShape,
        )

        // LIGHT keeps a transparent fill and draws only a 1dp outline in the same color that the
        // LIGHT button label uses.
        ErrorStateStyle.LIGHT -> Modifier
            .background(ComposeColor.Transparent, buttonShape)
            .border(1.dp, ComposeColor(0xFF555BFF), buttonShape)
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(imageRes),
            contentDescription = "Error state illustration",
        )

        Spacer(modifier = Modifier.height(10.dp))

        // A blank title, whether empty or spaces only, drops both the title and its 4dp spacer, so
        // the message sits 10dp below the image.
        if (title.isNotBlank()) {
            Text(
                text = title,
                color = when (style) {
                    ErrorStateStyle.DARK -> ComposeColor.White
                    ErrorStateStyle.LIGHT -> AppColors.textPrimary()
                },
                fontSize = 16.sp,
                fontWeight = when (style) {
                    ErrorStateStyle.DARK -> FontWeight.Medium
                    ErrorStateStyle.LIGHT -> FontWeight.Normal
                },
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(4.dp))
        }

        // Unlike the title, the message is drawn even when it is empty or blank.
        Text(
            text = message,
            color = when (style) {
                ErrorStateStyle.DARK -> ComposeColor.White
                ErrorStateStyle.LIGHT -> AppColors.textSecondary()
            },
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Because clickable comes after the size and background modifiers, the whole 124 by 36 dp
        // box responds to taps, not only the label.
        Box(
            modifier = Modifier
                .width(124.dp)
                .height(36.dp)
                .then(buttonBackgroundModifier)
                .clickable { onRetry() },
            contentAlignment = Alignment.Center,
        ) {
            // The label is white on the DARK gradient and takes the outline color in LIGHT.
            Text(
                text = buttonText,
                style = TextStyle(
                    color = when (style) {
                        ErrorStateStyle.DARK -> ComposeColor.White
                        ErrorStateStyle.LIGHT -> ComposeColor(0xFF555BFF)
                    },
                    fontSize = 14.sp,
                ),
            )
        }
    }
}
