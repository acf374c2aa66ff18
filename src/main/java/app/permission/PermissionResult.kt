package app.permission

/**
 * PermanentlyDeniedResult wins over DeniedResult and carries only the permanently denied permissions.
 */
sealed class PermissionResult {
    object GrantedResult : PermissionResult()
    data class DeniedResult(val deniedPermissions: List<String>) : PermissionResult()
    data class PermanentlyDeniedResult(val permanentlyDeniedPermissions: List<String>) : PermissionResult()
}
