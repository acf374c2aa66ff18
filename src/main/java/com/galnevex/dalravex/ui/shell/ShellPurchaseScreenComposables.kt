/*
 * Lays out the full-page shell purchase screen: a cropped blurred background, a top fade mask, a
 * fixed toolbar, and a scrolling column holding the balance card and the shared purchase content.
 * Like the bottom-sheet variant, it is stateless. It reads ShellPurchaseState and forwards every
 * toolbar and content action as a ShellPurchaseIntent through sendIntent, so any visible change
 * must come from the caller supplying a new state.
 */
package com.galnevex.dalravex.ui.shell

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.ui.components.CommonPageToolBar
import com.galnevex.dalravex.ui.components.CommonPageTopFadeMask

/**
 * The full-page purchase screen.
 */
@Composable
internal fun ShellPurchaseScreenComposables(
            state: ShellPurchaseState,
            sendIntent: (ShellPurchaseIntent) -> Unit,
) {
            // Box draws its children in order, so the fade mask sits beneath the column, while the
            // background painter fills the whole box with crop scaling.
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .paint(
                            painterResource(AppResources.bg_common_blur),
                            contentScale = ContentScale.Crop,
                        ),
                contentAlignment = Alignment.TopStart,
            ) {
                CommonPageTopFadeMask()
                // The toolbar is placed outside the scrolling column, so it stays fixed while the
                // content below it scrolls.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Back and right-text taps are sent out as BackClick and DetailClick intents
                    // rather than handled here.
                    CommonPageToolBar(
                        title = "获取贝壳",
                        rightText = "我的明细",
                        onBackClick = { sendIntent(ShellPurchaseIntent.BackClick) },
                        onRightClick = { sendIntent(ShellPurchaseIntent.DetailClick) },
                    )

                    // verticalScroll lets the children measure with unbounded height, so content
                    // taller than the remaining space scrolls instead of being clipped.
                    Column(
                        modifier =
                            Modifier
                                .fillMaxSize()
                                .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Only the full-page variant shows the balance, and state.expireRule is
                        // passed in as the card's tips text.
                        ShellBalanceCard(
                            shellBalance = state.shellBalance,
                            tips = state.expireRule,
                            modifier = Modifier.padding(top = 16.dp),
                        )

                        // The callbacks map to intents exactly as in the bottom sheet, so both
                        // entry points send identical intents for the same actions.
                        ShellPurchaseContent(
                            state = state,
                            onPriceSelected = { sendIntent(ShellPurchaseIntent.SelectPrice(it)) },
                            onMethodSelected = { sendIntent(ShellPurchaseIntent.SelectMethod(it)) },
                            onPayClick = { sendIntent(ShellPurchaseIntent.PayClick) },
                            onAgreementClick = { sendIntent(ShellPurchaseIntent.AgreementClick) },
                        )

                        // This leaves 60dp of empty scroll room below the last content item.
                        Spacer(modifier = Modifier.height(60.dp))
                    }
                }
            }
}
