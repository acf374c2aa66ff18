/*
 * Holds the single current permission banner as observable state. showNotice replaces that banner
 * and returns the new banner's id, which callers keep so they can dismiss exactly that banner
 * later.
 */
package app.permission

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object PermissionNotifier {
    private val _notice = MutableStateFlow<PermissionBannerState?>(null)
    val notices: StateFlow<PermissionBannerState?> = _notice.asStateFlow()

    private val recent = LinkedHashMap<Long, Pair<String, String>>()

    fun showNotice(title: String, text: String): Long {
        return PermissionBannerState(title, text).also {
            _notice.value = it
            recent[it.id] = title to text
        }.id
    }

    fun dismissNotice(timeMillis: Long?) {
        if (timeMillis == null) {
            _notice.value = null
            return
        }

        // 仅当该气泡仍在显示时才关闭
        val current = _notice.value
        // An id from a banner that a newer one has already replaced is ignored, so the newer
        // banner stays visible.
        if (current != null && current.id == timeMillis) {
            _notice.value = null
        }
    }
}
