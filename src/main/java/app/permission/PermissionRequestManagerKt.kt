/*
 * Creates one PermissionManager per composition and connects it to the Activity's
 * multiple-permission dialog and to the lifecycle. Every piece of bookkeeping is remembered once
 * and passed by reference to the manager, the result handler and the lifecycle observer, so all
 * three work on the same maps, queue and flag. A dialog answer settles its requests, clears the
 * processing flag and calls processQueue. On resume, requests still REQUESTING are settled, and on
 * destroy everything is emptied.
 */
package app.permission

import android.os.CountDownTimer
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.galnevex.dalravex.architecture.permission.PermissionRequestState
import java.util.ArrayDeque

@Composable
fun rememberPermissionRequestManager(
    permissionToDescription: Map<String, String> = emptyMap()
): PermissionManager {
    // The cast fails unless the composition's context is itself a FragmentActivity.
    val activity = LocalContext.current as FragmentActivity
    val lifecycleOwner = LocalLifecycleOwner.current

    val activeRequests = remember {
        mutableStateMapOf<String, PermissionRequestInfo>()
    }
    val requestQueue = remember { ArrayDeque<String>() }
    val pendingOperations =
        remember { mutableStateMapOf<String, (PermissionResult) -> Unit>() }
    // Permissions denied at least once; emptied only on destroy.
    val requestedPermissions = remember { mutableSetOf<String>() }
    val isProcessingRequest = remember { mutableStateOf(false) }

    // 状态变量
    val recentRequests = remember { mutableMapOf<String, Long>() }
    val pendingBatchRequests = remember { mutableMapOf<String, List<String>>() }
    // Maps each permission to the request ids waiting on it, so one dialog answer can settle
    // several requests.
    val permissionToRequestIds = remember { mutableMapOf<String, MutableList<String>>() }
    // Kept as Compose state so the manager's callback can swap the timer while dispose and destroy
    // cancel the latest one.
    val batchTimer = remember { mutableStateOf<CountDownTimer?>(null) }

    // 创建 PermissionManager 实例
    val permissionManager = remember {
        // remember builds the manager once, so later recompositions never hand it new maps.
        PermissionManager(
            context = activity,
            defaultPermissionExplanations = permissionToDescription,
            activeRequests = activeRequests,
            requestQueue = requestQueue,
            pendingOperations = pendingOperations,
            requestedPermissions = requestedPermissions,
            isProcessingRequest = isProcessingRequest,
            recentRequests = recentRequests,
            pendingBatchRequests = pendingBatchRequests,
            permissionToRequestIds = permissionToRequestIds
        ) { newTimer ->
            batchTimer.value = newTimer
        }
    }

    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results: Map<String, Boolean> ->
        onPermissionsResult(
            requestedPermissions,
            permissionToRequestIds,
            requestQueue,
            isProcessingRequest,
            permissionManager,
            activeRequests,
            pendingOperations,
            activity,
            results
        )
    }

    // Called on each recomposition, handing the manager the launcher returned this time.
    permissionManager.setPermissionLauncher(permissionLauncher)

    // 生命周期监听
    DisposableEffect(lifecycleOwner) {
        // Keyed on the owner: a new owner disposes the old observer and timer before the observer
        // is registered again.
        registerLifecycleObserver(
            lifecycleOwner,
            activeRequests,
            isProcessingRequest,
            permissionManager,
            pendingOperations,
            requestQueue,
            requestedPermissions,
            recentRequests,
            pendingBatchRequests,
            permissionToRequestIds,
            batchTimer,
            this
        )
    }

    return permissionManager
}

internal fun getTimer(state: MutableState<CountDownTimer?>) = state.value
private fun setTimer(state: MutableState<CountDownTimer?>, t: CountDownTimer?) { state.value = t }
private fun updateTimer(state: MutableState<CountDownTimer?>, t: CountDownTimer?) = setTimer(state, t)

private fun onPermissionsResult(
    requestedPermissions: MutableSet<String>,
    permissionToRequestIds: MutableMap<String, MutableList<String>>,
    requestQueue: ArrayDeque<String>,
    isProcessingRequest: MutableState<Boolean>,
    permissionManager: PermissionManager,
    activeRequests: SnapshotStateMap<String, PermissionRequestInfo>,
    pendingOperations: SnapshotStateMap<String, (PermissionResult) -> Unit>,
    activity: FragmentActivity,
    results: Map<String, Boolean>
) {
    val granted = results.filterValues { it }.keys.toList()
    val denied = results.filterValues { !it }.keys.toList()
    // Recorded before the checks below, so every denial in this answer already counts as
    // previously denied.
    requestedPermissions.addAll(denied)

    // The permission map wins when it is non-empty, and its ids are deduplicated so each request
    // is settled once; otherwise only the queue head is settled. Example: CAMERA and RECORD_AUDIO
    // both mapped to id A give [A].
    val processedRequestIds = if (permissionToRequestIds.isNotEmpty()) {
        results.keys.flatMap { permissionToRequestIds[it] ?: emptyList() }.toSet().toList()
    } else if (requestQueue.isNotEmpty()) {
        listOf(requestQueue.first())
    } else {
        emptyList()
    }

    processedRequestIds.forEach { requestId ->
        activeRequests[requestId]?.let { requestInfo ->
            requestInfo.requestState = PermissionRequestState.COMPLETED
            // 收起权限申请提示
            PermissionNotifier.dismissNotice(requestInfo.bannerId)

            val relevantDenied = denied.filter { it in requestInfo.permissions }
            // Since denials were recorded above, permanence here rests on
            // shouldShowRequestPermissionRationale returning false.
            val permanentlyDenied = relevantDenied.filter { perm ->
                perm in requestedPermissions && !activity.shouldShowRequestPermissionRationale(perm)
            }
            val remainingDenied = relevantDenied - permanentlyDenied.toSet()

            // Example: a request asks for CAMERA and RECORD_AUDIO, and RECORD_AUDIO is denied with
            // rationale still allowed, giving DeniedResult([RECORD_AUDIO]). If CAMERA is also
            // denied without rationale, PermanentlyDeniedResult([CAMERA]) is returned and
            // RECORD_AUDIO is not reported.
            val permissionResult = when {
                relevantDenied.isEmpty() -> PermissionResult.GrantedResult
                permanentlyDenied.isNotEmpty() -> PermissionResult.PermanentlyDeniedResult(permanentlyDenied)
                else -> PermissionResult.DeniedResult(remainingDenied)
            }

            // The callback runs while the request is still in activeRequests.
            pendingOperations[requestId]?.invoke(permissionResult)
            pendingOperations.remove(requestId)
            activeRequests.remove(requestId)
        }
    }

    // The whole mapping is cleared and at most one queue entry is dropped, however many requests
    // were settled.
    permissionToRequestIds.clear()
    if (requestQueue.isNotEmpty()) {
        requestQueue.removeFirst()
    }
    // The flag is cleared before processQueue so the manager sees no request in progress.
    isProcessingRequest.value = false
    permissionManager.processQueue()
}

/**
 * Registers the observer immediately and returns a handle that removes it, serving as the effect's
 * result.
 */
private fun registerLifecycleObserver(
    lifecycleOwner: LifecycleOwner,
    activeRequests: SnapshotStateMap<String, PermissionRequestInfo>,
    isProcessingRequest: MutableState<Boolean>,
    permissionManager: PermissionManager,
    pendingOperations: SnapshotStateMap<String, (PermissionResult) -> Unit>,
    requestQueue: ArrayDeque<String>,
    requestedPermissions: MutableSet<String>,
    recentRequests: MutableMap<String, Long>,
    pendingBatchRequests: MutableMap<String, List<String>>,
    permissionToRequestIds: MutableMap<String, MutableList<String>>,
    batchTimer: MutableState<CountDownTimer?>,
    scope: DisposableEffectScope
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // Any request still REQUESTING after returning to the foreground is settled as
                // DeniedResult with all its permissions. Its banner is dismissed and, if it heads
                // the queue, its queue entry is dropped.
                activeRequests.forEach { (requestId, requestInfo) ->
                    if (requestInfo.requestState == PermissionRequestState.REQUESTING &&
                        requestInfo.requestState != PermissionRequestState.COMPLETED
                    ) {
                        // 直接关闭权限申请提示
                        PermissionNotifier.dismissNotice(requestInfo.bannerId)
                        if (requestQueue.isNotEmpty() && requestQueue.first() == requestId) {
                            requestQueue.removeFirst()
                        }
                        activeRequests.remove(requestId)
                        pendingOperations[requestId]?.invoke(
                            PermissionResult.DeniedResult(requestInfo.permissions)
                        )
                        pendingOperations.remove(requestId)
                    }
                }
                // Runs on every resume, even when nothing was settled.
                isProcessingRequest.value = false
                permissionManager.processQueue()
            }
            // A pause moves PREPARING requests to REQUESTING, so the next resume settles them
            // unless a result arrives first.
            Lifecycle.Event.ON_PAUSE -> {
                activeRequests.forEach { (_, requestInfo) ->
                    if (requestInfo.requestState == PermissionRequestState.PREPARING) {
                        requestInfo.requestState = PermissionRequestState.REQUESTING
                    }
                }
            }
            // Banners are dismissed before the maps are cleared because their ids live in
            // activeRequests; pending callbacks are discarded without being invoked.
            Lifecycle.Event.ON_DESTROY -> {
                getTimer(batchTimer)?.cancel()
                updateTimer(batchTimer, null)

                // 清理所有通知提示
                activeRequests.forEach { (_, requestInfo) ->
                    PermissionNotifier.dismissNotice(requestInfo.bannerId)
                }

                pendingOperations.clear()
                activeRequests.clear()
                requestQueue.clear()
                requestedPermissions.clear()
                recentRequests.clear()
                pendingBatchRequests.clear()
                permissionToRequestIds.clear()
                isProcessingRequest.value = false
            }
            else -> {}
        }
    }
    lifecycleOwner.lifecycle.addObserver(observer)

    // The timer state itself is passed, so dispose cancels whichever timer is current at that
    // moment.
    return PermissionEffectHandle(lifecycleOwner, observer, batchTimer)
}
