/*
 * Stores a composable decoration lambda that passes the inner text field to ChatEditMsgLambda1.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.compose.runtime.Composable

internal object ChatEditMsgComposables {
    val lambda1: @Composable (@Composable () -> Unit) -> Unit = { innerTextField: @Composable () -> Unit -> ChatEditMsgLambda1(innerTextField = innerTextField) }
}
