/*
 * Renders a settings list from a view model's state, and turns the view model's one-off effects
 * into Android actions: toasts, web pages, in-app navigation, a post-logout login flow, a share
 * chooser and a confirmation dialog. SettingScreen asks the model to load settings. MviScreen then
 * supplies the current state and a sendIntent callback. Each row click sends
 * SettingAction.ClickItem carrying that row, and the view model answers with effects handled in
 * onEffect. The confirmation dialog's visibility lives in local remembered state: an effect sets
 * it and either dialog button clears it.
 */
package com.galnevex.dalravex.ui.setting

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import app.chat.config.AppColors
import app.deeplink.Route
import app.deeplink.gotoLoginAfterLogout
import app.deeplink.goToWebPage
import app.deeplink.navigateTo
import com.galnevex.dalravex.R
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.data.model.LocalSettingType
import com.galnevex.dalravex.ui.components.CommonDialog
import com.galnevex.dalravex.ui.components.CommonPageToolBar
import com.galnevex.dalravex.ui.components.CommonPageTopFadeMask
import com.galnevex.dalravex.ui.components.SystemBarIconColor
import com.galnevex.dalravex.utils.ClickWrapper
import com.galnevex.dalravex.utils.showToast

@Composable
fun SettingScreen(
    onBack: () -> Unit,
    navController: NavHostController,
    model: SettingViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // The dialog flag is kept here rather than in the view model state, so only the
    // ShowDeleteAccountConfirmDialog effect can open it; plain remember does not keep it across
    // activity recreation.
    val showCancelDialog = remember { mutableStateOf(false) }
    // Keyed on model, so loadSettings runs on first composition and again only if a different view
    // model instance is passed in, not on every recomposition.
    LaunchedEffect(model) {
        model.loadSettings()
    }
    // LocalInspectionMode is true in previews, so the system bar icon call is skipped there and
    // runs only on a real device.
    if (!LocalInspectionMode.current) {
        SystemBarIconColor(dark = false)
    }
    // onEffect handles one-shot events from the model, and the trailing lambda draws the UI from
    // state; every SettingEffect subtype shown has a branch here.
    MviScreen(viewModel = model, onEffect = { effect ->
        when (effect) {
            is SettingEffect.ShowToast -> {
                context.showToast(effect.content)
            }
            is SettingEffect.JumpToWeb -> {
                goToWebPage(context, effect.url)
            }
            is SettingEffect.NavigateToLogin -> {
                gotoLoginAfterLogout(context)
            }
            is SettingEffect.NavigateToAbout -> {
                navigateTo(navController, Route.About)
            }
            is SettingEffect.NavigateToYouthMode -> {
                navigateTo(navController, Route.YouthMode)
            }
            is SettingEffect.ShowDeleteAccountConfirmDialog -> {
                // This only flips the flag; the dialog itself is composed in the content block
                // further down, inside the same MviScreen content.
                showCancelDialog.value = true
            }
            is SettingEffect.NavigateToDebug -> {
                navigateTo(navController, Route.Debug)
            }
            is SettingEffect.ShareLogFile -> {
                // ACTION_SEND with EXTRA_STREAM hands the file over by URI, and
                // FLAG_GRANT_READ_URI_PERMISSION gives the receiving app temporary read access to
                // that content URI, which it would otherwise lack.
                val intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = effect.mimeType
                    putExtra(Intent.EXTRA_STREAM, effect.uri)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // createChooser makes the system show an app picker each time instead of using a
                // remembered default handler.
                context.startActivity(Intent.createChooser(intent, "分享日志文件"))
            }
        }
    }) { state, sendIntent ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .paint(
                    painter = painterResource(id = R.drawable.bg_common_blur),
                    contentScale = ContentScale.Crop
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Composed first inside the Box, so the column that follows is drawn on top of the
            // fade mask.
            CommonPageTopFadeMask()
            Column(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                CommonPageToolBar(
                    title = stringResource(R.string.setting_title),
                    onBackClick = onBack
                )
                // weight(1f) gives the list all the height left below the toolbar, so only the
                // list scrolls.
                LazyColumn(
                    modifier = Modifier.weight(1f)
                ) {
                    // Each entry draws a 1dp divider above its content, so the first row also gets
                    // a divider directly under the toolbar.
                    items(state.settings) { item ->
                        Column {
                            Spacer(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(1.dp)
                                    .background(Color(0xFFEFEFEF))
                            )
                            // A logout-type entry is drawn as a standalone outlined button instead
                            // of a list row, and its label comes from
                            // LocalSettingType.LOGOUT.label rather than item.title; the
                            // navigationBars insets push it above the system navigation bar.
                            if (item.type == LocalSettingType.LOGOUT) {
                                Box(
                                    modifier = Modifier
                                        .padding(start = 25.dp, top = 81.dp, end = 25.dp, bottom = 76.dp)
                                        .windowInsetsPadding(WindowInsets.navigationBars),
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    // The 22dp corner radius is half of the 44dp height, so the
                                    // button has fully round ends; indication = null turns off the
                                    // press ripple, and the interaction source is remembered so it
                                    // survives recomposition.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(44.dp)
                                            .background(
                                                color = Color.White.copy(alpha = 0.5f),
                                                shape = RoundedCornerShape(22.dp)
                                            )
                                            .border(
                                                width = 1.5.dp,
                                                color = Color(0xFF555BFF),
                                                shape = RoundedCornerShape(22.dp)
                                            )
                                            .clickable(
                                                interactionSource = remember { MutableInteractionSource() },
                                                indication = null,
                                                onClick = ClickWrapper {
                                                    // Sends the same ClickItem action as ordinary rows,
                                                    // so the view model alone decides what tapping
                                                    // logout does.
                                                    sendIntent(SettingAction.ClickItem(item))
                                                }
                                            ),
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        Text(
                                            text = LocalSettingType.LOGOUT.label,
                                            modifier = Modifier.align(Alignment.Center),
                                            color = Color(0xFF555BFF),
                                            fontSize = 16.sp,
                                            fontWeight = FontWeight.Medium
                                        )
                                    }
                                }
                            } else {
                                // The card background is passed in as the modifier, which
                                // SettingItem puts at the front of its chain, so it fills the
                                // whole row.
                                SettingItem(
                                    title = item.title,
                                    description = item.description,
                                    onClick = {
                                        sendIntent(SettingAction.ClickItem(item))
                                    },
                                    modifier = Modifier.background(AppColors.cardBackground())
                                )
                            }
                        }
                    }
                }
            }
        }
        // Both buttons hide the dialog, but only confirm sends ConfirmDeleteAccount; dismissing
        // sends nothing to the view model.
        if (showCancelDialog.value) {
            CommonDialog(
                title = "确认注销账号",
                message = "注销账号后，您的所有数据将被清除且无法恢复，确定要注销吗？",
                confirmText = "确认注销",
                onConfirm = {
                    showCancelDialog.value = false
                    sendIntent(SettingAction.ConfirmDeleteAccount)
                },
                onDismiss = {
                    showCancelDialog.value = false
                }
            )
        }
    }
}

/**
 * Draws one 56dp clickable row, with the title on the left taking the spare width and an optional
 * description plus a right arrow grouped on the right.
 */
@Composable
private fun SettingItem(
    title: String,
    description: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, so its background and the click area both cover the 20dp
    // and 23dp horizontal padding that is applied afterwards.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .clickable(onClick = onClick)
            .padding(start = 20.dp, end = 23.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) makes the title column absorb the remaining width, and its 20dp end padding
        // keeps a gap before the trailing group.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(end = 20.dp)
        ) {
            Text(
                text = title,
                color = AppColors.primaryText(),
                fontSize = 16.sp
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When description is null only the arrow is shown, and spacedBy adds its 5dp only
            // between children that are present.
            if (description != null) {
                Text(
                    text = description,
                    color = AppColors.secondaryText(),
                    fontSize = 14.sp
                )
            }
            // A null contentDescription marks the arrow as decorative, so accessibility services
            // skip it.
            Image(
                painter = painterResource(id = R.drawable.ic_common_right_grey_arrow),
                contentDescription = null,
                modifier = Modifier.size(17.dp, 16.dp)
            )
        }
    }
}
