/*
 * Keeps one shared lazy-list item lambda that renders a full-width, light-styled empty-state
 * component for the trade detail list.
 */
package com.galnevex.dalravex.ui.trade

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.galnevex.dalravex.ui.components.state.EmptyStateStyle
import emptystate.EmptyStateComponent

@Suppress(
    "ktlint:standard:property-naming",
    "ktlint:standard:function-naming",
)
internal object TradeDetailSingletons {
    // Empty-state list item of the trade detail screen
    val emptyStateItem: @Composable LazyItemScope.() -> Unit = {
        EmptyStateComponent(
            modifier = Modifier.fillMaxWidth(),
            style = EmptyStateStyle.LIGHT,
        )
    }
}
