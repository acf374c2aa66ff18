/*
 * Shows the detail page for one memory in a session by driving a MemoryDetailViewModel through
 * MviScreen. The screen loads data once on entry, then draws whatever the state holds: an error
 * view, a loader, or the memory card followed by its related hint cards. User actions become
 * MemoryDetailIntent values sent back to the model. One-off effects from the model turn into a
 * toast, or into a pop of the back stack after a delete. Editing skips the intent flow and hands
 * the Memory to the edit route through the saved state of the current back-stack entry.
 */
package com.galnevex.dalravex.ui.memory.detail

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.Strings
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.data.model.Memory
import com.galnevex.dalravex.ui.components.CommonDialog
import com.galnevex.dalravex.ui.components.CommonPageToolBar
import com.galnevex.dalravex.ui.components.HorizontalDashLine
import com.galnevex.dalravex.ui.components.SystemBarIconColor
import com.galnevex.dalravex.ui.components.state.ErrorStateStyle
import com.galnevex.dalravex.utils.showToast
import memory.MemoryHintItem
import memory.NormalMemoryItem
import app.chat.config.AppColors
import app.deeplink.Route
import app.deeplink.navigateTo
import emptystate.ErrorStateComponent
import emptystate.LoadingStateComponent

/**
 * MemoryDetail 页面入口容器 Composable。
 */
@Composable
fun MemoryDetailScreen(
    navController: NavController,
    sessionId: String,
    memoryId: Long,
    model: MemoryDetailViewModel = if (LocalInspectionMode.current) viewModel() else hiltViewModel()
) {
    // Read during composition so the effect handler below can show toasts with it.
    val ctx = LocalContext.current
    // Used further down to turn the dash sizes from dp into pixels.
    val density = LocalDensity.current
    // 页面出现动作（预览模式下跳过系统栏调用）
    if (!LocalInspectionMode.current) {
        SystemBarIconColor(false)
    }

    // 首次进入时加载记忆详情
    LaunchedEffect(Unit) {
        // The key is Unit, so this runs once each time the screen enters composition. It does not
        // run again if sessionId or memoryId change while the screen stays shown; a retry goes
        // through the LoadDetail intent instead.
        model.loadData(sessionId, memoryId)
    }

    // MviScreen passes in the current state and a sendIntent function. Of the two effects,
    // DeleteSucceeded pops the back stack, so the user leaves the page of a memory that no longer
    // exists.
    MviScreen(
        viewModel = model,
        onEffect = { effect ->
            when (effect) {
                is MemoryDetailEffect.ShowMessage -> ctx.showToast(effect.message)
                is MemoryDetailEffect.DeleteSucceeded -> navigateBack(navController)
            }
        }
    ) { state, sendIntent ->
        Box(contentAlignment = Alignment.TopStart) {
            // Drawn first in the Box, so the Column below lies over it; it fills the width and is
            // cropped to fit.
            Image(
                painter = painterResource(id = AppResources.bg_page_memory_detail),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.Crop
            )
            // The toolbar sits on top, and the body Box below takes all remaining height through
            // weight(1f).
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 顶部 Toolbar
                CommonPageToolBar(
                    title = state.date,
                    onBackClick = { onBackClick(navController) }
                )

                // 主体内容区（填充剩余区域）
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f)
                        .windowInsetsPadding(WindowInsets.navigationBars),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The order of the branches matters: if isError and isRefreshing are both
                    // true, the error view wins. Content is shown only when neither flag is set.
                    when {
                        state.isError -> {
                            // Retry sends the same session and memory ids again through
                            // onRetryLoad.
                            ErrorStateComponent(
                                title = "",
                                message = "啊哦，出错了",
                                style = ErrorStateStyle.LIGHT,
                                onRetry = { onRetryLoad(sendIntent, sessionId, memoryId) }
                            )
                        }

                        state.isRefreshing -> {
                            LoadingStateComponent()
                        }

                        else -> {
                            // This column scrolls and is padded 14dp on each side. The card
                            // section appears only when state.memory is non-null, but the heading
                            // and the hints are always drawn.
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 14.dp)
                                    .verticalScroll(rememberScrollState()),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // 顶部条目卡片 NormalMemoryItem
                                state.memory?.let { memory ->
                                    Spacer(modifier = Modifier.size(13.dp))
                                    // Each callback receives the Memory. Edit navigates away,
                                    // delete sends DeleteRequest through onMemoryOpen, and the
                                    // important action sends MarkImportant through onMemoryShare.
                                    NormalMemoryItem(
                                        memory = memory,
                                        onEditClicked = {
                                            onMemoryEditClick(navController, sessionId, it)
                                        },
                                        onDeleteClicked = {
                                            onMemoryOpen(sendIntent, sessionId, it)
                                        },
                                        onImportantClicked = {
                                            onMemoryShare(sendIntent, sessionId, it)
                                        }
                                    )

                                    Spacer(modifier = Modifier.size(12.dp))

                                    // The dash is 4dp by 1dp, converted to pixels. For example, at
                                    // density 2.0 this gives Size(8f, 2f).
                                    val dashW = with(density) { 4.dp.toPx() }
                                    val dashH = with(density) { 1.dp.toPx() }
                                    HorizontalDashLine(
                                        dashSize = Size(dashW, dashH),
                                        color = Color(0xFF8D8D8D),
                                        modifier = Modifier
                                            .fillMaxHeight()
                                            .size(1.dp)
                                    )
                                }

                                // This spacer is drawn whether or not the memory card above it is
                                // shown.
                                Spacer(modifier = Modifier.size(16.dp))

                                // 标题：当前记忆原始信息
                                Text(
                                    text = stringResource(id = Strings.memory_detail_original_memory),
                                    style = TextStyle(
                                        color = AppColors.textPrimary(),
                                        fontSize = 12.sp,
                                        lineHeight = 17.sp
                                    )
                                )

                                Spacer(modifier = Modifier.size(12.dp))

                                // Hint 卡片列表（卡片之间及最后一条之后带间距）
                                state.relatedMemories.forEachIndexed { idx, hint ->
                                    if (idx > 0) {
                                        // With three hints the layout is H0, 9dp, H1, 9dp, H2,
                                        // 9dp. An empty list draws nothing and adds no spacing.
                                        Spacer(modifier = Modifier.size(9.dp))
                                    }
                                    MemoryHintItem(content = hint.content)
                                    // With a single hint, idx 0 gets no leading spacer but does
                                    // get this trailing one.
                                    if (idx == state.relatedMemories.size - 1) {
                                        Spacer(modifier = Modifier.size(9.dp))
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Placed last in the outer Box so it draws above the page. Whether it shows depends
            // only on state, so closing it is up to the model after the DeleteConfirm intent
            // arrives.
            if (state.showDeleteDialog) {
                // 删除确认对话框
                CommonDialog(
                    title = "确认要删除记忆吗？",
                    onConfirm = { onDeleteConfirm(sendIntent, sessionId) },
                    onDismiss = { onDeleteCancel(sendIntent, sessionId) }
                )
            }

        }

    }
}

/**
 * The toolbar back button uses the same pop as a successful delete.
 */
private fun onBackClick(controller: NavController) {
    navigateBack(controller)
}

/**
 * The Memory is stored on the detail page's own entry before navigating, so the edit screen can
 * find it on its previous entry. If currentBackStackEntry is null, nothing is stored but
 * navigation still happens. SavedStateHandle.set accepts only types it can save, so Memory must be
 * one of them.
 */
private fun onMemoryEditClick(controller: NavController, sessionId: String, memory: Memory) {
    controller.currentBackStackEntry?.savedStateHandle?.set("memory", memory)
    navigateTo(controller, Route.MemoryEdit(sessionId))
}

/**
 * Wired to the card's delete action; the intent carries only the session id.
 */
private fun onMemoryOpen(
    sendIntent: (MemoryDetailIntent) -> Unit,
    sessionId: String,
    memory: Memory
) {
    sendIntent(MemoryDetailIntent.DeleteRequest(sessionId))
}

/**
 * Wired to the card's important action; it sends MarkImportant with only the session id.
 */
private fun onMemoryShare(
    sendIntent: (MemoryDetailIntent) -> Unit,
    sessionId: String,
    memory: Memory
) {
    sendIntent(MemoryDetailIntent.MarkImportant(sessionId))
}

private fun onRetryLoad(
    sendIntent: (MemoryDetailIntent) -> Unit,
    sessionId: String,
    memoryId: Long
) {
    // The first load calls model.loadData directly, while a retry goes through the intent channel
    // with the same ids.
    sendIntent(MemoryDetailIntent.LoadDetail(sessionId, memoryId))
}

private fun onDeleteConfirm(
    sendIntent: (MemoryDetailIntent) -> Unit,
    sessionId: String
) {
    // true means the user confirmed the delete; onDeleteCancel sends the same intent with false.
    sendIntent(MemoryDetailIntent.DeleteConfirm(sessionId, true))
}

private fun onDeleteCancel(
    sendIntent: (MemoryDetailIntent) -> Unit,
    sessionId: String
) {
    sendIntent(MemoryDetailIntent.DeleteConfirm(sessionId, false))
}

/**
 * Shared by the back button and the DeleteSucceeded effect.
 */
private fun navigateBack(controller: NavController) {
    popBackStack(controller)
}

private fun popBackStack(controller: NavController) {
    // The Boolean result is ignored, so if there is nothing to pop the call has no effect.
    controller.popBackStack()
}
