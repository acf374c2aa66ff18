package app.nav

/**
 * One tab of the navigation bar (see [NavTabs]): label, selected / normal / animated icons (drawable ids),
 * unread badge count, the tab route, the label size in sp and an optional extra payload.
 */
data class ChatSessionState(
    val label: String,
    val selectedIcon: Int,
    val normalIcon: Int,
    val animIcon: Int,
    val badge: Int,
    val route: String,
    val size: Int = 16,
    val extra: Any? = null,
)
