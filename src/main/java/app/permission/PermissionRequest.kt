/*
 * Pairs a permission name with explanation text and an optional title.
 */
package app.permission

data class PermissionRequest(
    val permission: String,
    val explanation: String,
    val title: String?,
)
