package com.galnevex.dalravex.ui.main.discover.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import emptystate.EmptyStateComponent

/**
 * RecommendPage中的Lambda函数
 */
object RecommendPageLambdas {
    
    /**
     * 空状态Lambda
     */
    val emptyStateLambda: @Composable LazyItemScope.() -> Unit = { 
        EmptyStateComponent(Modifier.fillParentMaxSize())
    }
    
    /**
     * 列表底部留白：53dp 加导航栏内边距
     */
    val spacerLambda: @Composable LazyStaggeredGridItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(
                53.dp + WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
            )
        )
    }
}
