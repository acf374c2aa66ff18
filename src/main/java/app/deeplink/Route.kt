/*
 * Each destination builds its navigation route string in its constructor: a path name, then an
 * optional query of key=value pairs joined by "&". Values are concatenated as they are; only the
 * extra_url of RoleInfoCard and the profile fields go through Uri.encode. Nullable extras such as
 * dominantColor, characterUrl and the session id of SessionManage add their key only when
 * non-null.
 */
package app.deeplink

sealed class Route(val route: String) {

    /**
     * String concatenation writes a null index as the text "null", so Home(null) gives
     * "home?index=null" and Home(2) gives "home?index=2".
     */
    data class Home(val targetTabIndex: Int?) : Route("home?index=" + targetTabIndex)

    /**
     * With characterId 7, showStartChat true and both nullable fields null, the route is
     * "roleInfoCard?characterId=7&showStartChat=true". A colour or URL appends "&dominantColor=…"
     * or "&extra_url=…" in that order.
     */
    data class RoleInfoCard(
        val characterId: Long,
        val characterUrl: String?,
        val showStartChat: Boolean,
        val dominantColor: ULong?,
    ) : Route(
        "roleInfoCard?" +
                "characterId=" + characterId + "&" +
                "showStartChat=" + showStartChat +
                (dominantColor?.let { "&dominantColor=" + dominantColor }
                    ?: "") +
                (characterUrl?.let { "&extra_url=" + android.net.Uri.encode(characterUrl) }
                    ?: "")

    )

    /**
     * The defaults still appear in the query: Chat("s1") yields
     * "chat?sessionId=s1&characterId=0&newSession=false".
     */
    data class Chat(
        val sessionId: String,
        val characterId: Long = 0,
        val newSession: Boolean = false,
    ) : Route(
        "chat?" +
                "sessionId=" + sessionId + "&" +
                "characterId=" + characterId + "&" +
                "newSession=" + newSession
    )

    data object Debug : Route("debug")

    /**
     * The url is appended as given under the same extra_url key that RoleInfoCard uses.
     */
    data class Web(val url: String) :
        Route("web?extra_url=" + url)

    data object About : Route("about")

    data object VideoPlayer: Route("videoPlayer")

    data object Search: Route("search")

    data class MemoryManage(val sessionId: String) :
        Route("memoryManage?sessionId=" + sessionId)

    data class MemoryEdit(val sessionId: String) :
        Route("memoryEdit?sessionId=" + sessionId)

    data class MemoryDetail(val sessionId: String, val memoryId: Long) :
        Route(
            "memoryDetail?sessionId=" + sessionId + "&" +
                    "memoryId=" + memoryId
        )

    // Nickname and avatar URL are free text ("猫&狗", "...?a=1"): encoded, as the route's query is parsed.
    data class ProfileEdit(val nickname: String, val avatar: String, val gender: Int) : Route(
        "profileEdit?nickname=" + android.net.Uri.encode(nickname) + "&" +
                "avatar=" + android.net.Uri.encode(avatar) + "&" +
                "gender=" + gender
    )

    data object YouthMode : Route("youthMode")

    data class YouthModePassword(val mode: String) : Route("youthModePassword?mode=" + mode)

    data object Setting : Route("setting")

    /**
     * The route path is "llmModel", so matching on this destination uses that name rather than the
     * class name.
     */
    data class AltaRexModel(val sessionId: String, val hasActiveChat: Boolean) : Route(
        "llmModel?sessionId=" + sessionId + "&" +
                "hasActiveChat=" + hasActiveChat
    )

    data class IdentitySetting(val characterId: Long) : Route(
        "identitySetting?characterId=" + characterId
    )

    data object TradeDetail : Route("tradeDetail")

    data class SystemNotice(val sessionId: String) : Route(
        "systemNotice?sessionId=" + sessionId
    )

    data object ShellPurchase : Route("shellPurchase")

    data class MineStandalone(
        val authorUid: Long,
    ) : Route(
        "mineStandalone?" +
                "authorUid=" + authorUid
    )


    /**
     * @param characterId 角色 ID
     * @param currentSessionId 当前打开的会话 ID
     */
    data class SessionManage(
        val characterId: Long,
        val currentSessionId: String?,
    ) : Route(
        "sessionManage?" +
                "characterId=" + characterId +
                currentSessionId?.let { "&sessionId=" + it }
                    .orEmpty()
    )
}
