/*
 * Base contract that turns a typed input into a launch Intent, and a result code with an optional
 * returned Intent into a typed output.
 */
package app.activity.contract

import android.content.Context
import android.content.Intent

abstract class ResultContract<I, O> : Any() {
    class SyncResult<T>(val value: T)

    abstract fun createIntent(context: Context, input: I): Intent

    open fun getSynchronousResult(context: Context, input: I): SyncResult<O>? {
        return null
    }

    abstract fun parseResult(resultCode: Int, intent: Intent?): O
}
