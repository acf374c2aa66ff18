/*
 * Holds two reassignable composable lambdas for lazy list items; each one currently draws the same
 * 4dp square gap.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Spacer items placed in the chat inspiration list.
object ChatInspirationLambdas {
    /**
     * Because this is a var on an object, a reassignment affects every later composition that
     * reads it.
     */
    var spacerOne: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.size(4.dp))
    }

    var spacerTwo: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.size(4.dp))
    }
}
