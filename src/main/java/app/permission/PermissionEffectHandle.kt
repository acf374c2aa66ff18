/*
 * Undoes the lifecycle wiring when the permission effect leaves composition: it detaches the
 * observer from the owner's lifecycle and cancels whatever batch timer the shared state currently
 * holds.
 */
package app.permission

import android.os.CountDownTimer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class PermissionEffectHandle(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val batchTimer: MutableState<CountDownTimer?>
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
        val t = getTimer(batchTimer)
        t?.cancel()
    }
}
