/*
 * Renders the youth-mode settings page and routes its one button to the view model as intents. The
 * page shows a fixed list of restrictions and an on/off button whose look and label follow
 * state.isYouthModeEnabled. MviScreen supplies the current state and an onIntent callback to the
 * content, and passes each effect from the view model to the handler here. Effects either show a
 * toast, open the password screen in "enable" or "disable" mode, or pop back to the settings
 * destination once the mode has changed.
 */
package com.galnevex.dalravex.ui.setting.youth

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import app.chat.config.AppColors
import app.deeplink.Route
import app.deeplink.navigateTo
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.ui.components.CommonPageToolBar
import com.galnevex.dalravex.utils.ClickHandler
import com.galnevex.dalravex.utils.showToast

/**
 * The view model defaults to a Hilt-provided instance scoped to the current navigation entry, so
 * the screen can be called with just onBack and navController. Callers may pass their own view
 * model instead.
 */
@Composable
fun YouthModeScreen(
    onBack: () -> Unit,
    navController: NavHostController,
    viewModel: YouthModeViewModel = hiltViewModel()
) {
    val context = LocalContext.current

    // The effect handling is exhaustive over the five YouthModeEffect cases used here. A new
    // effect type needs a branch added, or this when will no longer compile if the effect type is
    // sealed.
    MviScreen(viewModel, onEffect = { effect ->
        when (effect) {
            is YouthModeEffect.ShowMessage -> context.showToast(effect.message)
            is YouthModeEffect.NavigateToSettingPassword -> {
                // Both password flows use the same route and differ only in the string argument.
                // The password screen is expected to tell enabling and disabling apart by that
                // value, so the literals "enable" and "disable" must match what it checks.
                navigateTo(navController, Route.YouthModePassword("enable"))
            }
            is YouthModeEffect.NavigateToVerifyPassword -> {
                navigateTo(navController, Route.YouthModePassword("disable"))
            }
            is YouthModeEffect.ExitAfterEnable -> {
                // With inclusive set to false, every entry above the "setting" destination is
                // popped and "setting" itself stays. If no "setting" entry is on the back stack,
                // NavController pops nothing and returns false.
                navController.popBackStack("setting", false)
            }
            is YouthModeEffect.ExitAfterDisable -> {
                navController.popBackStack("setting", false)
            }
        }
    }) { state, onIntent ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .paint(
                    painterResource(id = AppResources.bg_common_blur),
                    contentScale = ContentScale.Crop
                )
        ) {
            CommonPageToolBar(title = "青少年模式", onBackClick = onBack)

            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // Only start padding is applied, so the text block is inset 40dp from the left
                // with no matching inset on the right.
                Column(
                    modifier = Modifier.padding(start = 40.dp, top = 16.dp)
                ) {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        Image(
                            painter = painterResource(id = AppResources.ic_youth),
                            contentDescription = "青少年模式"
                        )
                    }
                    Spacer(modifier = Modifier.height(50.dp))
                    Text(
                        text = "青少年模式下，用户的以下体验将受到限制：",
                        color = AppColors.bodyText(),
                        fontSize = 14.sp
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                    RestrictionItem("用户无法与角色进行对话")
                    RestrictionItem("用户无法进行充值和活动功能")
                }
            }

            Spacer(modifier = Modifier.height(50.dp))

            // 底部按钮
            val buttonInteractionSource = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .padding(horizontal = 20.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .then(
                        if (state.isYouthModeEnabled) {
                            Modifier
                                .background(Color.White, RoundedCornerShape(24.dp))
                                .border(1.dp, Color(0xFF555BFF), RoundedCornerShape(24.dp))
                        } else {
                            Modifier.background(
                                Brush.linearGradient(
                                    colors = listOf(
                                        Color(0xFF7368FF),
                                        Color(0xFF4488FF)
                                    )
                                )
                            )
                        }
                    )
                    .clickable(
                        interactionSource = buttonInteractionSource,
                        indication = null,
                        onClick = ClickHandler {
                            // The button only sends a request intent matching the current state.
                            // The view model decides what happens next, usually by emitting one of
                            // the navigation effects above.
                            if (state.isYouthModeEnabled) {
                                onIntent(YouthModeIntent.DisableRequested)
                            } else {
                                onIntent(YouthModeIntent.EnableRequested)
                            }
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The label and text colour switch on the same flag as the background, so the
                // white pill always gets the outline colour for its text.
                Text(
                    text = if (state.isYouthModeEnabled) "关闭青少年模式" else "开启青少年模式",
                    style = TextStyle(
                        color = if (state.isYouthModeEnabled) Color(0xFF555BFF) else Color.White,
                        fontSize = 16.sp
                    )
                )
            }
        }
    }
}

/**
 * Each restriction is prefixed with a "※ " marker and styled with the tip text colour at medium
 * weight.
 */
@Composable
private fun RestrictionItem(text: String) {
    Text(
        text = "※ $text",
        color = AppColors.tipText(),
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
    )
}
