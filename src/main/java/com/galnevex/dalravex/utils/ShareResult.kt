/*
 * Outcome of a share or payment: success, cancellation, or failure with a message and a code.
 */
package com.galnevex.dalravex.utils

sealed class ShareResult {
    data object Success : ShareResult()
    data object Cancelled : ShareResult()
    data class Failed(val errorMessage: String, val errorCode: Int) : ShareResult()
}
