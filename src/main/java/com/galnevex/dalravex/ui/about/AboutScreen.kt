/*
 * Renders the about page: a toolbar with a back action, a centred logo and app name, and a footer
 * of fixed text near the bottom. The Hilt view model is asked once to load app info, then handed
 * to MviScreen with a handler that turns its one-off events into toasts. The content lambda
 * ignores both arguments MviScreen passes, so nothing drawn depends on view model state.
 */
package com.galnevex.dalravex.ui.about

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.galnevex.dalravex.R
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.ui.components.CommonPageToolBar
import com.galnevex.dalravex.utils.showToast
import app.chat.config.AppColors.textPrimary
import app.chat.config.AppColors.textSecondary

@Composable
fun AboutScreen(
    onBack: () -> Unit,
    model: AboutViewModel = hiltViewModel()
) {
    // Keyed on the model, so loadAppInfo runs when the screen enters composition and again only if
    // a different model instance arrives, not on every recomposition.
    LaunchedEffect(model) {
        model.loadAppInfo()
    }

    val context = LocalContext.current
    // Remembered per context so MviScreen gets the same handler across recompositions; only
    // ShowToast is handled here.
    val onEffect: suspend (AboutEvent) -> Unit = remember(context) {
        { effect ->
            when (effect) {
                is AboutEvent.ShowToast -> context.showToast(effect.content)
            }
        }
    }

    // Crop scaling makes the background fill the whole column, clipping its overflowing edges
    // instead of letterboxing.
    MviScreen(viewModel = model, onEffect = onEffect) { _, _ ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .paint(
                    painterResource(id = R.drawable.bg_common_blur),
                    contentScale = ContentScale.Crop
                ),
            horizontalAlignment = Alignment.Start
        ) {
            CommonPageToolBar(
                title = stringResource(id = R.string.about_title),
                onBackClick = onBack
            )

            // Pushes the logo block 140dp below the toolbar; the full-width Box centres the inner
            // column horizontally.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 140.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // A null content description leaves the logo out of accessibility
                    // announcements.
                    Image(
                        painter = painterResource(id = R.drawable.ic_common_logo),
                        contentDescription = null
                    )
                    Text(
                        text = stringResource(id = R.string.app_name),
                        color = textPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            // weight(1f) gives this Box all height left after the toolbar and logo block, so
            // BottomCenter plus the 130dp padding keeps the footer that far above the bottom edge
            // on any screen height.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.BottomCenter
            ) {
                Column(
                    modifier = Modifier.padding(bottom = 130.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // These footer lines are literals, not string resources, so they are not
                    // localised and must be edited here.
                    Text(
                        text = "版本号：V1.2.2",
                        color = textSecondary,
                        fontSize = 16.sp
                    )
                    Text(
                        text = "星河示例工作室 版权所有",
                        color = textSecondary,
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center
                    )
                    Text(
                        text = "备案号 ICP备00000000号-1",
                        color = textSecondary,
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
