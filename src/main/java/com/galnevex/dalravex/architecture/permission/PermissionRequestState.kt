package com.galnevex.dalravex.architecture.permission

/** 权限请求的阶段：准备（说明横幅已显示）→ 系统弹窗请求中 → 已完成。 */
enum class PermissionRequestState { PREPARING, REQUESTING, COMPLETED }
