/*
 * Shows a debug page whose content comes from DebugViewModel through MviScreen, which receives the
 * model, an effect handler and a content lambda given the current DebugUiState and a sendIntent
 * function. On first composition the content sends DebugIntent.Load, and the page renders
 * state.items as a setting list under a toolbar. Effects from the model are mapped to caller
 * callbacks: DebugEffect.Back to onEffectBack and DebugEffect.OpenVideoSample to
 * onClickedVideoDetail.
 */
package com.galnevex.dalravex.ui.debug

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.ui.components.CommonPageToolBar
import com.galnevex.dalravex.ui.components.CommonSettingList
import app.chat.config.AppColors

@Composable
fun DebugScreen(
    onBackClick: () -> Unit,
    onEffectBack: () -> Unit = {},
    onClickedVideoDetail: () -> Unit = {},
    model: DebugViewModel = hiltViewModel()
) {
    // Keyed on both callbacks, so the handler is rebuilt only when either callback changes, and
    // never handles an effect with a stale callback.
    val onEffect = remember<suspend (DebugEffect) -> Unit>(onEffectBack, onClickedVideoDetail) {
        {
            effect: DebugEffect ->
            when(effect){
                DebugEffect.Back -> onEffectBack()
                DebugEffect.OpenVideoSample -> onClickedVideoDetail()
            }
        }
    }
    MviScreen(model, onEffect) { state: DebugUiState, sendIntent: (DebugIntent) -> Unit ->
        LaunchedEffect(Unit) {
            // The Unit key means Load is sent once each time this content enters composition, not
            // on every recomposition.
            sendIntent(DebugIntent.Load)
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.pageBackground())
        ) {
            // The toolbar's back button calls onBackClick directly, separately from the model's
            // DebugEffect.Back, which goes to onEffectBack.
            CommonPageToolBar(
                modifier = Modifier.background(AppColors.surfaceBackground()),
                title = "Debug", onBackClick = onBackClick,
            )
            // A 1dp divider separates the toolbar from the list.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color(0xFFEFEFEF))
            )
            // Each recomposition with a new state shows the current state.items.
            CommonSettingList(
                state.items,
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .statusBarsPadding()
                    .background(AppColors.surfaceBackground())
            )
        }
    }
}
