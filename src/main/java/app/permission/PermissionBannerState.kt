/*
 * Holds banner text, with an id taken from the clock when built.
 */
package app.permission

data class PermissionBannerState(
    val title: String,
    val text: String,
    val id: Long = System.currentTimeMillis(),
)
