/*
 * Shows a loading indicator, an always-playing animated image with an optional caption below it,
 * inside a full-width column whose height comes from the caller's modifier.
 */
package emptystate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.chat.config.AppColors
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.ui.components.WebpAnimationImage

@Composable
@Suppress("FunctionName")
fun LoadingStateComponent(
    modifier: Modifier = Modifier,
    text: String = "加载中",
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This weighted spacer and the matching one at the end share the leftover height equally,
        // which centers the animation and caption vertically when the column has a bounded height.
        Spacer(modifier = Modifier.weight(1f))
        WebpAnimationImage(
            resId = AppResources.ic_loading,
            playing = true,
            modifier = Modifier
                .width(39.dp)
                .height(46.dp),
        )
        // An empty caption skips both the 3dp spacer and the Text and leaves only the animation,
        // but a caption of only spaces is still drawn, unlike the isNotBlank title check in
        // ErrorStateComponent.
        if (text.isNotEmpty()) {
            Spacer(modifier = Modifier.height(3.dp))
            Text(
                text = text,
                color = AppColors.textSecondary(),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
        }
        Spacer(modifier = Modifier.weight(1f))
    }
}
