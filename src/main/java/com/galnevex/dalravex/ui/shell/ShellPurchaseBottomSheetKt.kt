/*
 * Shows a bottom sheet for buying shells, driven by an MVI view model whose one-off effects become
 * toasts, web views or caller callbacks. The wrapper owns the visibility flag. It opens the sheet
 * once after first composition and clears the flag before it forwards detail clicks or payment
 * results. While the sheet function is composed, the view model holds the hosting Activity, and it
 * loses it on disposal.
 */
package com.galnevex.dalravex.ui.shell

import android.app.Activity
import android.widget.Toast
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.ui.components.CommonBottomSheet
import app.deeplink.openWebView

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShellPurchaseBottomSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    onDetailClick: () -> Unit,
    onPaymentResult: (success: Boolean, message: String) -> Unit,
    model: ShellPurchaseViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // A safe cast, so a context that is not an Activity yields null and the model never receives
    // one.
    val activity = context as? Activity
    // With partial expansion skipped, the sheet moves only between fully expanded and hidden.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val backgroundBrush = Brush.verticalGradient(listOf(Color(0xFFDDDAFF), Color(0x00F0EFFF)))
    // Keyed on visible, so this reruns on each change and animates the sheet away when visible
    // turns false.
    LaunchedEffect(visible) {
        if (!visible) {
            sheetState.hide()
        }
    }
    // Keyed on Unit, so this runs once per entry into composition. Clearing the Activity on
    // dispose keeps the model from holding it after this composable leaves.
    DisposableEffect(Unit) {
        if (activity != null) {
            model.setActivity(activity)
        }
        onDispose { model.setActivity(null) }
    }
    if (visible) {
        CommonBottomSheet(
            title = "获取贝壳",
            onDismiss = onDismiss,
            sheetState = sheetState,
            brush = backgroundBrush,
            height = 210.dp
        ) {
            // Forces left-to-right layout inside the sheet whatever the device locale.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                MviScreen(
                    viewModel = model,
                    onEffect = { effect ->
                        when (effect) {
                            is ShellPurchaseEffect.ShowMessage -> Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
                            is ShellPurchaseEffect.DismissEvent -> onDismiss()
                            is ShellPurchaseEffect.OpenLinkEvent -> openWebView(context, effect.url)
                            is ShellPurchaseEffect.DetailClickEvent -> onDetailClick()
                            is ShellPurchaseEffect.PaymentSuccessEvent -> onPaymentResult(true, effect.message)
                            is ShellPurchaseEffect.PaymentFailureEvent -> onPaymentResult(false, effect.message)
                        }
                    }
                ) { state, sendIntent ->
                    ShellPurchaseBottomSheetComposables(state, sendIntent)
                }
            }
        }
    }
}

@Composable
fun ShellPurchaseBottomSheetWrapper(
    onDetailClick: () -> Unit,
    onPaymentResult: (success: Boolean, message: String) -> Unit
) {
    // Starts false, so the first frame has no sheet; the effect below flips it to true.
    var showPurchaseSheet by remember { mutableStateOf(false) }
    ShellPurchaseBottomSheet(
        visible = showPurchaseSheet,
        onDismiss = { showPurchaseSheet = false },
        onDetailClick = {
            showPurchaseSheet = false
            onDetailClick()
        },
        onPaymentResult = { success, message ->
            showPurchaseSheet = false
            onPaymentResult(success, message)
        }
    )
    // Show the sheet once the wrapper enters composition.
    LaunchedEffect(Unit) {
        // Runs once per entry into composition, so a recomposition does not reopen a dismissed
        // sheet.
        showPurchaseSheet = true
    }
}
