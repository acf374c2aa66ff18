/*
 * Shows the empty-memory placeholder as a list item. Its go-to-chat action pops the back stack,
 * which returns to the previous destination.
 */
package com.galnevex.dalravex.ui.memory.manage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import memory.NormalEmptyItem

internal class EmptyItemContent(private val controller: NavController) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        NormalEmptyItem(onGoToChatClicked = { controller.popBackStack() })
    }
}
