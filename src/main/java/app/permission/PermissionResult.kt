package app.permission

/**
 * PermanentlyDenied wins over Denied and carries only the permanently denied permissions.
 */
sealed class PermissionResult {
    object GrantedResult : PermissionResult()
    data class Denied(val deniedPermissions: List<String>) : PermissionResult()
    data class PermanentlyDenied(val permanentlyDeniedPermissions: List<String>) : PermissionResult()
}
