/*
 * Lays a permission banner over app content and shows it only while PermissionNotifier.notices
 * holds a non-null value, fading it in and out as that value changes.
 */
package app.permission

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex

@Composable
fun GlobalContentWrapper(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Content comes before the banner, so the banner draws over it inside the same Box.
        content()
        GlobalPermissionBanner()
    }
}

@Composable
fun GlobalPermissionBanner() {
    val permission = LocalPermissionNotifier.current
    val bannerState by PermissionNotifier.notices.collectAsState()
    // This full-size Box has the highest zIndex, which keeps it above any sibling in the parent
    // Box.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .zIndex(Float.MAX_VALUE) // Hold on top
    ) {
        AnimatedVisibility(
            visible = bannerState != null,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // bannerState is nullable, so the let skips the banner when the notice is null while
            // this block recomposes.
            bannerState?.let { info ->
                PermissionBanner(
                    true,
                    info.title,
                    info.text,
                    Modifier.fillMaxSize()
                )
            }
        }
    }
}
