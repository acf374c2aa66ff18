package app.deeplink

import android.content.Context
import android.content.Intent
import androidx.navigation.NavController
import com.galnevex.dalravex.activity.LoginActivity
import com.galnevex.dalravex.architecture.event.AppEvent
import com.galnevex.dalravex.architecture.event.GlobalEventService
import com.galnevex.dalravex.ui.webview.WebViewActivity
import com.galnevex.dalravex.utils.log.LogModule

fun goToWebPage2(context: Context, url: String) {
    LogModule.log(
        LogModule.RouteModule,
        "goToWebPage(url: $url)"
    )
    openWebView2(context, url)
}

fun gotoLoginWithPushUri(context: Context, rawPushUri: String?) {
    LogModule.log(
        LogModule.RouteModule,
        "gotoLogin($rawPushUri)"
    )
    val intent = LoginActivity.createIntent(context).apply {
        putExtra("raw_push_uri", rawPushUri)
    }
    context.startActivity(intent)
}

/**
 * 退出登录后跳转登录页，并携带 from_logout 标志。
 */
fun gotoLoginAfterLogout(context: Context) {
    LogModule.log(LogModule.RouteModule, "gotoLogin()")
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
    LogModule.log(LogModule.RouteModule, "navigateTo: (targetScreen: ${targetScreen.getRoute()})")
    if (targetScreen is Route.Web) {
        openWebView2(navController.context, targetScreen.url)
        return
    }
    val currentEntry = navController.currentBackStackEntry
    val currentRoute = currentEntry?.destination?.route
    if (targetScreen is Route.Home) {
        if (currentRoute?.startsWith("home") == true) {
            val tabIndex = targetScreen.targetTabIndex
            if (tabIndex != null) {
                GlobalEventService.instance.emitEvent(
                    event = AppEvent.HomeTabEvent.HomeTabSwitch(tabIndex = tabIndex).also {
                        LogModule.log(
                            LogModule.RouteModule,
                            "navigateTo[2]: current at HOME, emitEvent: $it"
                        )
                    }
                )
            }
            return
        }
        navController.navigate(targetScreen.getRoute()) {
            LogModule.log(LogModule.RouteModule, "navigateTo[2]: popUpTo(0) { inclusive = true }")
            e(true)
            h(true)
            popUpTo(0) {
                this.c(true)
                this.d(true)
            }
        }
        return
    }
    navController.navigate(targetScreen.getRoute()) {
        if (targetScreen is Route.Chat) {
            popUpTo("chat?sessionId={sessionId}&characterId={characterId}&newSession={newSession}") {
                c(true)
            }
            e(true)
        }
    }
}

/**
 * Open WebView Activity.
 */
fun openWebView2(context: Context, url: String) {
    LogModule.log(
        LogModule.RouteModule,
        "openWebView(url: $url)"
    )
    val intent = Intent(context, WebViewActivity::class.java).apply {
        putExtra("extra_url", url)
    }
    context.startActivity(intent)
}
