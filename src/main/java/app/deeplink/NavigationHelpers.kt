/*
 * Moves the user between screens. navigateTo decides for each Route whether to start
 * WebViewActivity, switch the Home tab through a global event, or call NavController.navigate with
 * back stack options. The remaining functions start LoginActivity or WebViewActivity directly with
 * intent extras. The URL extra key extra_url is the same name DeepLinkRouter reads as the query
 * parameter for web routes.
 */
package app.deeplink

import android.content.Context
import android.content.Intent
import androidx.navigation.NavController
import com.galnevex.dalravex.activity.LoginActivity
import com.galnevex.dalravex.architecture.event.AppEvent
import com.galnevex.dalravex.architecture.event.GlobalEventService
import com.galnevex.dalravex.ui.webview.WebViewActivity
import com.galnevex.dalravex.utils.log.LogModule

fun goToWebPage(context: Context, url: String) {
    LogModule.Route.debug(
        "goToWebPage(url: $url)"
    )
    openWebView(context, url)
}

fun gotoLoginWithPushUri(context: Context, rawPushUri: String?) {
    LogModule.Route.debug(
        "gotoLogin($rawPushUri)"
    )
    // The raw push URI, which may be null, is attached under raw_push_uri so LoginActivity
    // receives it with the intent.
    val intent = LoginActivity.createIntent(context).apply {
        putExtra("raw_push_uri", rawPushUri)
    }
    context.startActivity(intent)
}

/**
 * 退出登录后跳转登录页，并携带 from_logout 标志。
 */
fun gotoLoginAfterLogout(context: Context) {
    LogModule.Route.debug("gotoLogin()")
    val intent = LoginActivity.createIntent(context).apply {
        putExtra("from_logout", true)
    }
    context.startActivity(intent)
}

/**
 * Navigate to a target screen.
 * When already on HOME and targetScreen is Route.Home, directly switches to the specified tab.
 * Otherwise performs standard navigation via navController.navigate().
 */
fun navigateTo(navController: NavController, targetScreen: Route) {
    LogModule.Route.debug("navigateTo: (targetScreen: ${targetScreen.route})")
    // Web routes never enter the navigation graph. They start a separate activity from the
    // NavController's context.
    if (targetScreen is Route.Web) {
        openWebView(navController.context, targetScreen.url)
        return
    }
    val currentEntry = navController.currentBackStackEntry
    val currentRoute = currentEntry?.destination?.route
    if (targetScreen is Route.Home) {
        // When a home destination is already current, only a tab switch event is emitted instead
        // of navigating again. If the target tab index is null, nothing happens at all.
        if (currentRoute?.startsWith("home") == true) {
            val tabIndex = targetScreen.targetTabIndex
            if (tabIndex != null) {
                GlobalEventService.emitEvent(
                    event = AppEvent.HomeTabEvent.HomeTabSwitch(targetTabIndex = tabIndex).also {
                        LogModule.Route.debug(
                            "navigateTo[2]: current at HOME, emitEvent: $it"
                        )
                    }
                )
            }
            return
        }
        navController.navigate(targetScreen.route) {
            LogModule.Route.debug("navigateTo[2]: popUpTo(0) { inclusive = true }")
            launchSingleTop = true
            restoreState = true
            // popUpTo(0) with inclusive pops back stack entries while saving their state, so Home
            // becomes the root. launchSingleTop and restoreState reuse an existing Home and its
            // saved state instead of stacking a copy.
            popUpTo(0) {
                inclusive = true
                saveState = true
            }
        }
        return
    }
    navController.navigate(targetScreen.route) {
        if (targetScreen is Route.Chat) {
            // This pattern must equal the chat destination's registered route for popUpTo to find
            // it. Popping it inclusive means opening a chat replaces an existing chat entry rather
            // than stacking on top of it.
            popUpTo("chat?sessionId={sessionId}&characterId={characterId}&newSession={newSession}") {
                inclusive = true
            }
            launchSingleTop = true
        }
    }
}

/**
 * Extension form of [navigateTo] for callers that write `navController.navigateTo(route)`.
 */
@JvmName("navigateToRoute")
fun NavController.navigateTo(targetScreen: Route) = navigateTo(this, targetScreen)

/**
 * Open WebView Activity.
 */
fun openWebView(context: Context, url: String) {
    LogModule.Route.debug(
        "openWebView(url: $url)"
    )
    val intent = Intent(context, WebViewActivity::class.java).apply {
        putExtra("extra_url", url)
    }
    context.startActivity(intent)
}
