package com.galnevex.dalravex.ui.main.mine

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.galnevex.dalravex.data.model.MyCharacterInfo

/**
 * 我的页面内容：背景、角色列表与悬浮顶栏
 */
@Composable
private fun MineContent(
    state: MineState,
    onRetry: () -> Unit,
    onLogin: () -> Unit,
    onShare: () -> Unit,
    onSettings: () -> Unit,
    onEdit: () -> Unit,
    onLogout: () -> Unit,
    onItemClick: (String) -> Unit,
    onCharacterClick: (MyCharacterInfo) -> Unit = { },
    navController: NavHostController,
    isVisitor: Boolean = false,
    visitorTotalCount: Long = 0L
) {
    val context = LocalContext.current
    val density = LocalDensity.current

    // 创建LazyListState监听滚动位置
    val listState = rememberLazyListState()
    // Starts at 0f and is written only by the top bar callback below.
    val bannerAlpha = remember { mutableStateOf(0f) }

    // 准备角色列表数据
    val characterList = remember(state.characterListData) {
        // A null response gives an empty list, which leads to the empty state.
        state.characterListData?.characterList ?: emptyList()
    }

    // A missing page or pagination shows a total of 0; the visitor flag picks which response's
    // total is used.
    val totalCount = remember(isVisitor, state.characterListData, state.visitorCharacterListData) {
        if (isVisitor) state.visitorCharacterListData?.pagination?.total ?: 0
        else state.characterListData?.pagination?.total ?: 0
    }

    // 使用derivedStateOf计算Banner透明度
    val bannerAlphaValue by remember {
        // Created once with no keys, so it keeps the density, listState and bannerAlpha from the
        // first composition and recomputes only when snapshot state read inside changes.
        derivedStateOf {
            computeFadeFraction(
                density = density,
                listState = listState,
                bannerAlpha = bannerAlpha
            )
        }
    }

    // 角色点击跳转回调
    val onCharacterClickEnhanced: (MyCharacterInfo) -> Unit = remember(context, navController) {
        { character ->
            AgentDetailRouter.openFromMy(context, navController, character)
        }
    }

    // Children draw in order, so the background sits lowest and the top bar, added last, overlays
    // the list.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF23214A))
        )

        // 角色列表内容
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            state = listState
        ) {
            // 角色列表标题栏
            item {
                CharacterListTitleBar(
                    total = totalCount,
                    isVisitor = isVisitor
                )
            }

            // 角色列表内容
            val isMyTab = !isVisitor
            // Either loading flag shows the spinner, whichever tab is active.
            val isLoading = state.isCharacterListLoading || state.isVisitorCharacterListLoading
            val error = if (isVisitor) state.visitorCharacterListError else state.characterListError

            // Order decides what shows: loading wins over error and error wins over empty, so an
            // existing error stays hidden while either list is still loading.
            when {
                isLoading -> {
                    item {
                        Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(modifier = Modifier.size(32.dp), color = MineColors.TextBlue, strokeWidth = 3.dp)
                        }
                    }
                }
                error != null -> {
                    item {
                        // Retry calls onLogin only on the own tab or when invites are enabled;
                        // otherwise tapping it does nothing.
                        ErrorState(message = error, onRetry = { if (isMyTab || state.isInviteEnabled) onLogin() })
                    }
                }
                characterList.isEmpty() -> {
                    item {
                        EmptyState(
                            title = if (isVisitor) "暂无公开角色" else "暂无角色",
                            description = when {
                                isVisitor -> "该用户暂未公开角色"
                                !isMyTab -> if (state.isInviteEnabled) "暂无邀请码" else "暂无角色"
                                state.isLoggedIn -> "快去创建第一个角色吧~"
                                else -> "登录后即可创建角色"
                            },
                            buttonText = when {
                                isVisitor -> null
                                !isMyTab -> null
                                state.isLoggedIn -> "去首页"
                                else -> "去登录"
                            },
                            onButtonClick = if (!isVisitor && isMyTab) onLogin else null
                        )
                    }
                }
                else -> {
                    // 角色列表项（使用key优化重组性能）
                    itemsIndexed(
                        items = characterList,
                        key = { _, character -> character.id }
                    ) { index, character ->
                        val isLastItem = index == characterList.size - 1

                        CharacterListItemV2(
                            character = character,
                            onAvatarClick = { onCharacterClickEnhanced(character) },
                            onChatClick = { onCharacterClickEnhanced(character) }
                        )

                        // 分隔线（头像左侧起，到时间戳右侧）
                        if (!isLastItem) {
                            // No divider after the last item. The end inset is 16 + 45 = 61dp, and
                            // the start inset is 76dp.
                            HorizontalDivider(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(start = 76.dp, end = 16.dp + 45.dp),
                                color = MineColors.DividerColor,
                                thickness = 0.5.dp
                            )
                        }
                    }
                }
            }

            // 底部留白
            item {
                // This spacer is added in every state, including loading, error and empty.
                Spacer(modifier = Modifier.height(32.dp))
            }
        }

        // 悬浮顶栏，透明渐变
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
        ) {
            val fadeFraction = bannerAlphaValue

            MineTopBar(
                avatar = state.userInfo?.avatar,
                nickname = state.userInfo?.nickname,
                fadeFraction = fadeFraction,
                onFadeFractionChange = { fadeFraction -> bannerAlpha.value = fadeFraction },
                showBack = isVisitor,
                onBack = { navController.popBackStack() },
                showShare = !isVisitor && state.isInviteEnabled,
                onShare = { onShare() },
                showSettings = !isVisitor,
                onSettings = onSettings
            )
        }
    }
}
