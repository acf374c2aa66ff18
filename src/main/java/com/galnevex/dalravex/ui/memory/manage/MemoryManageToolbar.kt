/*
 * Places the memory-management title block in the centre of the page toolbar box, 5 dp below the
 * top.
 */
package com.galnevex.dalravex.ui.memory.manage

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galnevex.dalravex.R
import memory.ui.MemoryState

internal class MemoryManageToolbar(private val state: MemoryState) {
    @Composable
    operator fun invoke(commonPageToolBar: BoxScope) {
        // The count tag appears only when state.showTag is set, and a null subtitle is passed as
        // an empty string. Centring uses the BoxScope given as the argument, so this must be
        // called inside that box's content.
        MemoryManageComposeTitle(
            title = stringResource(R.string.memory_manage_title),
            countText = stringResource(R.string.memory_manage_title_tag),
            showCount = state.showTag,
            subTitle = state.subtitle.orEmpty(),
            modifier =
                with(commonPageToolBar) { Modifier.align(Alignment.Center) }
                    .padding(top = 5.dp),
        )
    }
}
