/*
 * Runs Android runtime permission requests for a FragmentActivity. Each request is checked against
 * current grants, debounced, and explained in a banner through PermissionNotifier before the
 * system dialog appears. All bookkeeping maps, the queue and the processing flag are passed in, so
 * their state is shared with the caller. With batching on, each accepted request waits in
 * pendingBatchRequests until a 100 ms timer fires; launchBatchRequest then merges every waiting
 * permission into one launch and records which request ids asked for each permission.
 * setPermissionLauncher must be called before any request reaches a launch.
 */
package app.permission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.CountDownTimer
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.galnevex.dalravex.architecture.permission.PermissionRequestState
import java.util.ArrayDeque
import java.util.UUID

/**
 * 统一权限管理器
 * 封装所有与权限相关的逻辑
 */
class PermissionManager(
    private val context: FragmentActivity,
    private val defaultPermissionExplanations: Map<String, String>,
    private val activeRequests: MutableMap<String, PermissionRequestInfo>,
    private val requestQueue: ArrayDeque<String>,
    private val pendingOperations: MutableMap<String, (PermissionResult) -> Unit>,
    private val requestedPermissions: MutableSet<String>,
    private val isProcessingRequest: MutableState<Boolean>,
    private val recentRequests: MutableMap<String, Long>,
    private val pendingBatchRequests: MutableMap<String, List<String>>,
    private val permissionToRequestIds: MutableMap<String, MutableList<String>>,
    private val setBatchProcessingTimer: (CountDownTimer?) -> Unit
) {
    /**
     * Reading this before setPermissionLauncher runs throws UninitializedPropertyAccessException,
     * so the first batch or queue launch depends on that call.
     */
    private lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>
    /**
     * A request with the same key accepted less than this many milliseconds earlier is dropped.
     */
    private val debounceMillis = 500L
    /**
     * Duration and interval are equal, so the timer does nothing until it finishes 100 ms after it
     * starts.
     */
    private val timerDurationMillis = 100L // 批量请求延迟时间
    /**
     * While this is true, accepted requests go through the batch timer rather than requestQueue.
     */
    private val batchingEnabled = true // 启用批量处理
    
    /**
     * 设置权限启动器
     * @param launcher 权限启动器
     */
    fun setPermissionLauncher(launcher: ActivityResultLauncher<Array<String>>) {
        this.permissionLauncher = launcher
    }
    
    /**
     * Gives the display label used when building the fallback explanation text; any permission not
     * listed gets the generic label.
     */
    fun getPermissionLabel(permission: String): String {
        return when (permission) {
            Manifest.permission.READ_EXTERNAL_STORAGE -> "存储"
            Manifest.permission.CAMERA -> "相机"
            Manifest.permission.ACCESS_COARSE_LOCATION -> "大致位置"
            Manifest.permission.ACCESS_FINE_LOCATION -> "精确位置"
            Manifest.permission.POST_NOTIFICATIONS -> "发送通知"
            Manifest.permission.RECORD_AUDIO -> "麦克风"
            Manifest.permission.CALL_PHONE -> "拨打电话"
            Manifest.permission.READ_MEDIA_IMAGES -> "照片"
            Manifest.permission.READ_MEDIA_AUDIO -> "音频"
            Manifest.permission.READ_MEDIA_VIDEO -> "视频"
            else -> "相关"
        }
    }

    fun resolveTexts(
        requests: List<PermissionRequest>,
        explanation: String?,
        title: String?
    ): Pair<String, String> {
        // An explicit title wins. Otherwise the first request's title is used whenever any request
        // has one, so [null, "A"] gives an empty string rather than "A".
        val resolvedTitle = title ?: if (requests.any { it.title != null }) requests.first().title ?: "" else "心屿申请获取权限"
        
        // A single request keeps its own text. Several requests are de-duplicated and joined with
        // newlines, so two requests sharing one default explanation show it once.
        val resolvedExplanation = explanation ?: if (requests.size == 1) {
            requests.first().explanation
        } else {
            val uniqueExplanations = requests.map { it.explanation }.distinct()
            if (uniqueExplanations.size == 1) uniqueExplanations.first() else uniqueExplanations.joinToString("\n")
        }
        return Pair(resolvedTitle, resolvedExplanation)
    }
    
    /**
     * 检查权限是否已全部授予
     */
    fun areAllGranted(permissions: List<String>): Boolean {
        // An empty list counts as all granted, so requesting nothing reports success at once.
        return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    fun launchBatchRequest() {
        // This makes an extra or late timer finish harmless when the batch has already been
        // launched.
        if (pendingBatchRequests.isEmpty()) return

        // distinct keeps a permission wanted by two requests from appearing twice in the launched
        // array.
        val allPermissions = pendingBatchRequests.values.flatten().distinct()
        // The map is rebuilt per batch, so it only ever describes the permissions of the batch
        // being launched.
        permissionToRequestIds.clear() // 每次启动新批次前清空映射

        pendingBatchRequests.forEach { (requestId, permissions) ->
            permissions.forEach { permission ->
                // 为该权限添加对应的 requestId
                permissionToRequestIds.getOrPut(permission) { mutableListOf() }.add(requestId)
            }
        }
        // Requests arriving after this point start a new batch instead of joining the one in
        // flight.
        pendingBatchRequests.clear()

        permissionLauncher.launch(allPermissions.toTypedArray())
    }

    fun processQueue() {
        // The flag allows only one queued request in the dialog at a time.
        if (requestQueue.isNotEmpty() && !isProcessingRequest.value) {
            isProcessingRequest.value = true

            // first() peeks without removing, so the head stays queued while its dialog is open.
            val currentRequestId = requestQueue.first()
            val requestInfo = activeRequests[currentRequestId]

            // A queued id with no entry in activeRequests is dropped. The flag is reset before
            // recursing so the nested call can take the next id.
            if (requestInfo == null) {
                // 如果找不到请求信息，从队列中移除并处理下一个
                requestQueue.removeFirst()
                isProcessingRequest.value = false
                processQueue() // 递归处理下一个请求
                return
            }

            requestInfo.requestState = PermissionRequestState.REQUESTING

            permissionLauncher.launch(requestInfo.permissions.toTypedArray())
        }
    }
    
    /**
     * 请求单个权限
     * @param permission 权限名称
     * @param explanation 权限说明
     * @param title 横幅标题
     * @param onResult 权限结果回调
     */
    fun requestPermission(
        permission: String,
        explanation: String? = null,
        title: String? = null,
        onResult: (PermissionResult) -> Unit
    ): String {
        
        // The fallback order is caller text, then the injected default, then generated text;
        // CAMERA with no default becomes "需要相机权限才能继续操作".
        val resolvedExplanation = explanation 
            ?: defaultPermissionExplanations[permission] 
            ?: "需要${getPermissionLabel(permission)}权限才能继续操作"
            
        return requestPermissions(
            permissions = listOf(PermissionRequest(permission, resolvedExplanation, title)),
            title = title,
            onResult = onResult
        )
    }
    
    /**
     * 请求多个权限
     * @param permissions 权限请求列表
     * @param title 横幅标题
     * @param explanation 权限说明
     * @param onResult 权限结果回调
     */
    fun requestPermissions(
        permissions: List<PermissionRequest>,
        explanation: String? = null,
        title: String? = null,
        onResult: (PermissionResult) -> Unit
    ): String {
        val permissionsList = permissions.map { it.permission }
        // A fresh id is returned even when nothing is stored under it, as in the already-granted
        // and debounced cases.
        val requestId = UUID.randomUUID().toString()
        
        // When everything is already granted, the callback runs synchronously with no banner, no
        // launch and no debounce entry.
        if (areAllGranted(permissionsList)) {
            onResult(PermissionResult.GrantedResult)
            return requestId
        }
        
        // 防抖动：最近已请求过相同的权限时忽略本次请求
        val recentRequestKey = permissionsList.reversed().joinToString(",")
        // The key joins permissions in reverse order, so the same set given in another order gets
        // a different key and is not debounced.
        val currentTime = System.currentTimeMillis()
        val lastRequestTime = recentRequests[recentRequestKey]
        
        // The timestamp updates only on accepted calls. With calls at 0, 400 and 800 ms, the 400
        // ms call is dropped without ever invoking onResult, and the 800 ms call passes because
        // 800 − 0 ≥ 500.
        if (lastRequestTime == null || currentTime - lastRequestTime >= debounceMillis) {
            recentRequests[recentRequestKey] = currentTime

            if (batchingEnabled) {
                // 批量处理
                pendingBatchRequests[requestId] = permissionsList
                // The callback is kept under the request id so the result can be delivered once
                // the dialog answers.
                pendingOperations[requestId] = onResult
                
                // 显示权限说明
                val (displayTitle, displayExplanation) = resolveTexts(permissions, explanation, title)
                // The banner appears immediately, before the delayed launch, and its id is stored
                // with the request info.
                val bannerId = PermissionNotifier.showNotice(displayTitle, displayExplanation)
                
                activeRequests[requestId] = PermissionRequestInfo(
                    bannerId = bannerId,
                    permissions = permissionsList
                )
                
                // 重置并启动批量处理定时器
                setBatchProcessingTimer(null)
                val timer = object : CountDownTimer(timerDurationMillis, timerDurationMillis) {
                    override fun onTick(millisUntilFinished: Long) {}
                    override fun onFinish() {
                        // The launch happens first, then the holder is cleared so no finished
                        // timer stays referenced.
                        launchBatchRequest()
                        setBatchProcessingTimer(null)
                    }
                }
                setBatchProcessingTimer(timer.apply { start() })
            } else {
                // 不使用批处理，直接添加到队列
                pendingOperations[requestId] = onResult
                
                // 显示权限说明
                val (displayTitle, displayExplanation) = resolveTexts(permissions, explanation, title)
                val bannerId = PermissionNotifier.showNotice(displayTitle, displayExplanation)
                
                activeRequests[requestId] = PermissionRequestInfo(
                    bannerId = bannerId,
                    permissions = permissionsList
                )
                
                // 添加到请求队列
                requestQueue.add(requestId)
                
                // 处理队列
                if (!isProcessingRequest.value) {
                    processQueue()
                }
            }
        }
        return requestId
    }

    // 请求相机和存储权限组合
    fun requestCameraAndStorage(
        explanationCamera: String? = null,
        explanationStorage: String? = null,
        explanation: String? = null,
        title: String? = null,
        onResult: (PermissionResult) -> Unit
    ) : String {
        val requests = mutableListOf<PermissionRequest>()
        
        requests.add(PermissionRequest(
            permission = Manifest.permission.CAMERA,
            explanation = explanationCamera ?: defaultPermissionExplanations[Manifest.permission.CAMERA] ?: "需要相机权限才能拍摄照片",
            title = title
        ))
        
        // From API 33 the photo-reading permission is READ_MEDIA_IMAGES; older releases use
        // READ_EXTERNAL_STORAGE.
        val storagePermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        
        requests.add(PermissionRequest(
            permission = storagePermission,
            explanation = explanationStorage ?: defaultPermissionExplanations[storagePermission] ?: "需要访问照片权限才能选择图片",
            title = title
        ))
        
        // Both permissions go out as one request, so they share one banner, one callback and one
        // batch entry.
        return requestPermissions(
            permissions = requests ,
            explanation = explanation,
            title = title,
            onResult = onResult
        )
    }

    // 请求通知权限（Android 13+）
    fun requestNotificationPermission(title: String? = null,explanation: String? = null,onResult: (PermissionResult) -> Unit) : String {
        val notificationManager = NotificationManagerCompat.from(context)
        // Enabled notifications count as granted. An empty string is returned because no request
        // id was created.
        if (notificationManager.areNotificationsEnabled()) {
            onResult(PermissionResult.GrantedResult)
            return ""
        }
        
        // Android 13以下无法在运行时请求通知权限，直接返回结果
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
            onResult(PermissionResult.PermanentlyDeniedResult(emptyList()))
            return ""
        }
        
        // Android 13+ 需要请求运行时权限
        return requestPermission(
            permission = Manifest.permission.POST_NOTIFICATIONS,
            explanation = explanation,
            title = title,
            onResult = onResult
        )
    }
}
