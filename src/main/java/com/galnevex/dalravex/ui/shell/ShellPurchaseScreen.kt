/*
 * Hosts the shell purchase page. It hands the current Activity to the view model while on screen,
 * sends ScreenResumed each time the route reaches RESUMED, and turns the model's one-off effects
 * into toasts, back navigation, web links or the trade detail route. Drawing is left to
 * ShellPurchaseScreenComposables, which reads state and sends intents.
 */
package com.galnevex.dalravex.ui.shell

import android.app.Activity
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import androidx.navigation.NavHostController
import app.deeplink.Route
import app.deeplink.goToWebPage
import app.deeplink.navigateTo
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.ui.components.SystemBarIconColor

@Composable
fun ShellPurchaseScreen(
    navController: NavHostController,
    model: ShellPurchaseViewModel = hiltViewModel()
) {

    val context = LocalContext.current
    // Keyed on Unit, so this runs once on entering composition. The model gets the Activity only
    // when the context is one.
    DisposableEffect(Unit) {
        if (context is Activity) {
            model.setActivity(context)
        }
        // Clearing the reference on leaving means the model keeps no Activity after the screen is
        // gone.
        onDispose {
            model.setActivity(null)
        }
    }

    //设置状态栏颜色
    if (!LocalInspectionMode.current) {
        SystemBarIconColor(false)
    }

    //路由生命周期发生变化的时候
    val lifecycleOwner = LocalLifecycleOwner.current
    // Reading the lifecycle as state makes each state change trigger recomposition.
    val lifecycleState by lifecycleOwner.lifecycle.currentStateAsState()
    // Restarts on every lifecycle change. Only reaching RESUMED sends the intent: going STARTED to
    // RESUMED sends it, RESUMED to STARTED does not. Coming back from another route sends it
    // again.
    LaunchedEffect(lifecycleState) {
        if (lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) {
            model.sendIntent(ShellPurchaseIntent.ScreenResumed)
        }
    }

    // The model's one-off effects are handled in onEffect. Content draws from state and sends user
    // actions back through sendIntent.
    MviScreen(
        viewModel = model,
        onEffect = { effect ->
            when (effect) {
                is ShellPurchaseEffect.ShowMessage -> {
                    Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
                }
                is ShellPurchaseEffect.DismissEvent -> {
                    // Leaves this page by removing it from the back stack.
                    navController.popBackStack()
                }
                is ShellPurchaseEffect.OpenLinkEvent -> {
                    goToWebPage(context, effect.url)
                }
                is ShellPurchaseEffect.DetailClickEvent -> {
                    // The back stack is kept, so returning here resumes the route and sends
                    // ScreenResumed again.
                    navigateTo(navController, Route.TradeDetail)
                }
                is ShellPurchaseEffect.PaymentSuccessEvent -> {
                    // Payment success and failure only show the message. Neither navigates away.
                    Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
                }
                is ShellPurchaseEffect.PaymentFailureEvent -> {
                    Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
                }
            }
        },
        content = { state, sendIntent ->
            ShellPurchaseScreenComposables(
                state = state,
                sendIntent = sendIntent
            )
        }
    )
}
