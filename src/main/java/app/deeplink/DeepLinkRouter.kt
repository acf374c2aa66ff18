package app.deeplink

import android.content.Intent
import android.net.Uri
import androidx.navigation.NavController
import com.galnevex.dalravex.utils.log.LogModule

/**
 * Router for handling deep links.
 * Routes are: xting://open/{type}?{params}
 */
object DeepLinkRouter {

    /**
     * Parse URI and create the appropriate Route.
     */
    fun createScreenFromUri2(uri: Uri): Route? {
        LogModule.Route.debug(
            "createScreenFromUri(uri: $uri)"
        )
        val pathSegments = uri.pathSegments
        val route = when (pathSegments.firstOrNull() ?: return null) {
            "home" -> {
                // An absent or non-numeric index gives a null tab index. navigateTo emits a tab
                // switch only when the index is non-null.
                val tabIndex = uri.getQueryParameter("index")?.toIntOrNull()
                Route.Home(targetTabIndex = tabIndex)
            }
            "chat" -> {
                // Chat requires sessionId. characterId falls back to 0 when it is absent or not a
                // Long. newSession is true only for the text true in any letter case, because
                // String.toBoolean treats every other value as false.
                val sessionId = uri.getQueryParameter("sessionId") ?: return null
                val characterId = uri.getQueryParameter("characterId")?.toLongOrNull() ?: 0L
                val newSession = uri.getQueryParameter("newSession")?.toBoolean() ?: false
                Route.Chat(
                    sessionId = sessionId,
                    characterId = characterId,
                    newSession = newSession
                )
            }
            "roleInfoCard" -> {
                val characterId = uri.getQueryParameter("characterId")?.toLongOrNull()
                    ?: return null
                val extraUrl = uri.getQueryParameter("extra_url")
                val showStartChat = uri.getQueryParameter("showStartChat")?.toBoolean() ?: false
                // dominantColor is read as a signed Long and reinterpreted bit for bit as ULong,
                // so -1 becomes 18446744073709551615. A missing or non-numeric value leaves the
                // color null.
                val dolphinColorLong = uri.getQueryParameter("dominantColor")?.toLongOrNull()
                val dominantColor = dolphinColorLong?.toULong()
                Route.RoleInfoCard(
                    characterId = characterId,
                    characterUrl = extraUrl,
                    showStartChat = showStartChat,
                    dominantColor = dominantColor
                )
            }
            "web" -> {
                val url = uri.getQueryParameter("extra_url") ?: return null
                Route.Web(url)
            }
            "setting" -> Route.Setting
            "about" -> Route.About
            "profileEdit" -> {
                // Both nickname and avatar are required for profileEdit, while gender defaults to
                // 0 when it is absent or not an integer.
                val nickname = uri.getQueryParameter("nickname") ?: return null
                val avatar = uri.getQueryParameter("avatar") ?: return null
                val gender = uri.getQueryParameter("gender")?.toIntOrNull() ?: 0
                Route.ProfileEdit(nickname = nickname, avatar = avatar, gender = gender)
            }
            "search" -> Route.Search
            "llmModel" -> {
                val sessionId = uri.getQueryParameter("sessionId") ?: return null
                val hasActiveChat = uri.getQueryParameter("hasActiveChat")?.toBoolean() ?: false
                Route.AltaRexModel(sessionId = sessionId, hasActiveChat = hasActiveChat)
            }
            "identitySetting" -> {
                val characterId = uri.getQueryParameter("characterId")?.toLongOrNull()
                    ?: return null
                Route.IdentitySetting(characterId = characterId)
            }
            "memoryDetail" -> {
                val sessionId = uri.getQueryParameter("sessionId") ?: return null
                val memoryId = uri.getQueryParameter("memoryId")?.toLongOrNull() ?: return null
                Route.MemoryDetail(sessionId = sessionId, memoryId = memoryId)
            }
            "memoryEdit" -> {
                val sessionId = uri.getQueryParameter("sessionId") ?: return null
                Route.MemoryEdit(sessionId = sessionId)
            }
            "memoryManage" -> {
                val sessionId = uri.getQueryParameter("sessionId") ?: return null
                Route.MemoryManage(sessionId = sessionId)
            }
            "shellPurchase" -> Route.ShellPurchase
            "tradeDetail" -> Route.TradeDetail
            "systemNotice" -> {
                val sessionId = uri.getQueryParameter("sessionId") ?: return null
                Route.SystemNotice(sessionId = sessionId)
            }
            "youthModePassword" -> {
                // Without a mode parameter, the youth mode password screen opens with mode enable.
                val mode = uri.getQueryParameter("mode") ?: "enable"
                Route.YouthModePassword(mode = mode)
            }
            "youthMode" -> Route.YouthMode
            "sessionManage" -> {
                // Unlike chat, sessionManage accepts a missing sessionId and passes null as
                // currentSessionId; characterId defaults to 0.
                val characterId = uri.getQueryParameter("characterId")?.toLongOrNull() ?: 0L
                val sessionId = uri.getQueryParameter("sessionId")
                Route.SessionManage(characterId = characterId, currentSessionId = sessionId)
            }
            "mine" -> Route.Home(2)
            "discover" -> Route.Home(1)
            "message" -> Route.Home(0)
            "mineStandalone" -> {
                val authorUid = uri.getQueryParameter("authorUid")?.toLongOrNull() ?: 0L
                Route.MineStandalone(authorUid = authorUid)
            }
            "videoPlayer" -> Route.VideoPlayer
            else -> null
        }
        LogModule.Route.debug(
            "createScreenFromUri(uri: $uri) return -> $route"
        )
        return route
    }

    /**
     * Handle deeplink from an Intent.
     * @param intent The intent containing the deeplink
     * @param navController The NavController to navigate with
     * @return true if the deeplink was handled, false otherwise
     */
    fun handleDeepLink(intent: Intent, navController: NavController): Boolean {
        // An Intent without a data URI is reported as unhandled, without logging or navigation.
        val uri = intent.data ?: return false
        LogModule.Route.debug(
            "handleDeepLink(uri: $uri)"
        )
        return navigateByUri(navController, uri.toString())
    }

    /**
     * Navigate to a screen using a deeplink URI string.
     * @param navController The NavController to navigate with
     * @param uriString The URI string (e.g., "xting://open/home?index=1")
     * @return true if navigation was successful
     */
    fun navigateByUri(navController: NavController, uriString: String): Boolean {
        LogModule.Route.debug(
            "navigateByUri(uri: $uriString)"
        )
        // Any exception thrown while parsing, building the route or navigating is printed and
        // reported as false instead of propagating to the caller. One example is a route string
        // that NavController does not know.
        return try {
            val uri = Uri.parse(uriString)
            // Only the xting scheme with host open is routed. Any other URI returns false without
            // building a route.
            if (uri.scheme == "xting" && uri.host == "open") {
                val route = createScreenFromUri2(uri) ?: return false
                navigateTo(navController, route)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
