package app.permission

import com.galnevex.dalravex.architecture.permission.PermissionRequestState

/**
 * 权限请求信息
 */
data class PermissionRequestInfo(
    val bannerId: Long,
    val permissions: List<String>,
    var requestState: PermissionRequestState = PermissionRequestState.PREPARING,
)
