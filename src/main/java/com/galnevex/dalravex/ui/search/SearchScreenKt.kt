/*
 * Builds the search page in Compose and connects it to SearchViewModel through MviScreen. Every
 * user action in the page becomes a SearchIntent passed to send. One-off SearchEffects come back
 * through onEffect and show a toast or open a role card. The content area shows either the history
 * tags or the paged results, chosen only by whether state.query is empty. Clearing history waits
 * for a local confirmation dialog before ClearHistory is sent.
 */
package com.galnevex.dalravex.ui.search

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import app.chat.config.AppColors
import app.deeplink.Route
import app.deeplink.navigateTo
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.RawIds
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.data.model.DiscoverItem
import com.galnevex.dalravex.ui.components.CommonDialog
import com.galnevex.dalravex.ui.components.SystemBarIconColor
import com.galnevex.dalravex.ui.components.TagsRow
import com.galnevex.dalravex.ui.components.media.VideoBackgroundPlayer
import com.galnevex.dalravex.ui.main.discover.components.WeeklyRankItem
import com.galnevex.dalravex.utils.ClickWrapper
import emptystate.EmptyStateComponent
import emptystate.ErrorStateComponent

/**
 * Entry composable for the screen. The view model is resolved by Hilt unless a caller passes one,
 * and the navigation callbacks come from the caller.
 */
@Composable
fun SearchScreen(
    navController: NavHostController,
    onNavigateBack: () -> Unit,
    onNavigateToDetail: (SearchResult) -> Unit,
    model: SearchViewModel = hiltViewModel()
) {
    // Captured here so the effect handler, which runs outside composition, can build a Toast with
    // it.
    val context = LocalContext.current

    // The confirmation dialog's visibility is kept in the composable, not in SearchState, so the
    // view model only ever sees the final ClearHistory intent. It uses remember, not
    // rememberSaveable, so it resets whenever this composable leaves and re-enters composition.
    var showClearDialog by remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    // LocalInspectionMode is true in previews, where SystemBarIconColor is skipped.
    if (!LocalInspectionMode.current) {
        SystemBarIconColor(dark = true)
    }

    // The trailing lambda receives the current state and a send function. Both SearchContent and
    // the dialog route their actions through send, so each change in state goes through the view
    // model.
    MviScreen(
        viewModel = model,
        onEffect = { effect ->
            when (effect) {
                is SearchEffect.ShowError -> {
                    // Error effects carry their own message text and are shown as a short toast.
                    Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
                }
                is SearchEffect.OpenRole -> {
                    // Focus is taken off the text field before the role card opens, so the search
                    // field is no longer focused when the user leaves the page.
                    focusManager.clearFocus()
                    navController.navigateTo(
                        Route.RoleInfoCard(
                            effect.characterId,
                            effect.characterUrl,
                            true,
                            null
                        )
                    )
                }
            }
        }
    ) { state, send ->
        SearchContent(
            state = state,
            onBack = onNavigateBack,
            onQueryChange = { send(SearchIntent.QueryChanged(it)) },
            onSearch = { send(SearchIntent.Submit) },
            onClearQuery = { send(SearchIntent.ClearQuery) },
            onResultClick = { send(SearchIntent.RoleClicked(it)) },
            onHistoryClick = { send(SearchIntent.HistoryClicked(it)) },
            onClearHistoryClick = { showClearDialog = true }
        )

        // Drawn after SearchContent in the same lambda, so it appears above the page. Confirm
        // sends ClearHistory and then hides the dialog. Dismiss only hides it and leaves the
        // history as it was.
        if (showClearDialog) {
            CommonDialog(
                title = "确认删除",
                message = "确认要删除全部搜索历史吗？",
                confirmText = "确认",
                onConfirm = {
                    send(SearchIntent.ClearHistory)
                    showClearDialog = false
                },
                onDismiss = { showClearDialog = false }
            )
        }
    }
}

/**
 * Stateless body of the screen. It reads only SearchState and reports every action through its
 * callbacks, so it can be previewed without a view model.
 */
@Composable
private fun SearchContent(
    state: SearchState,
    onBack: () -> Unit,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    onClearQuery: () -> Unit,
    onResultClick: (SearchResult) -> Unit,
    onHistoryClick: (String) -> Unit,
    onClearHistoryClick: () -> Unit
) {
    // Attached to the BasicTextField below, so focus can be requested on the field once the page
    // opens.
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current

    // Keyed on Unit, so it runs once when SearchContent enters composition. The effect runs after
    // the first composition is applied, so the focusRequester modifier is already attached when
    // requestFocus is called.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    // Layers from bottom to top are the painted background image, the looping video, a transparent
    // tap layer, and the page column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .paint(
                painterResource(AppResources.bg_discover_screen),
                contentScale = ContentScale.FillBounds
            )
    ) {
        // Fills the whole page above the painted bitmap and below all interactive content.
        VideoBackgroundPlayer(
            resId = RawIds.anim_page_bg,
            modifier = Modifier.fillMaxSize()
        )

        // A full-size clickable layer with no ripple. A tap that reaches it clears focus from the
        // text field.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    focusManager.clearFocus()
                }
        )

        // The status bar inset padding keeps the 54dp top bar below the system status bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.statusBars)
        ) {

            // Top Bar
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp)
                    .padding(horizontal = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back clears focus first and then calls onBack, so the field is not left focused
                // while the caller navigates away.
                Image(
                    painter = painterResource(AppResources.ic_common_back_white),
                    contentDescription = "返回",
                    modifier = Modifier
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = ClickWrapper {
                                focusManager.clearFocus()
                                onBack()
                            }
                        )
                )

                Spacer(modifier = Modifier.width(8.dp))

                // weight(1f) gives the field box all the row width left over after the back icon,
                // the spacers and the search label.
                Box(
                    modifier = Modifier
                        .height(36.dp)
                        .weight(1f)
                        .background(
                            color = Color(0xCCFFFFFF),
                            shape = RoundedCornerShape(8.dp)
                        )
                        .border(
                            1.dp,
                            Color(0xFF889CFF),
                            shape = RoundedCornerShape(8.dp)
                        ),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The shown text is always state.query, so a keystroke appears only after the
                    // view model updates the state. Any edit that would exceed 40 characters is
                    // dropped whole, not cut down. For example, pasting 45 characters into an
                    // empty field leaves it empty. The start padding of 38dp leaves room for the
                    // 32dp search icon, and the end padding of 30dp leaves room for the 16dp clear
                    // icon and its 8dp padding.
                    BasicTextField(
                        value = state.query,
                        onValueChange = {
                            // Limit the query to 40 characters
                            if (it.length <= 40) onQueryChange(it)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 38.dp, end = 30.dp)
                            .focusRequester(focusRequester),
                        textStyle = TextStyle(color = AppColors.textPrimary, fontSize = 14.sp),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(
                            onSearch = {
                                onSearch()
                                focusManager.clearFocus()
                            }
                        ),
                        singleLine = true
                    )

                    // Search Icon
                    Image(
                        painter = painterResource(AppResources.ic_search_search),
                        contentDescription = null,
                        modifier = Modifier
                            .size(width = 32.dp, height = 24.dp)
                            .padding(start = 8.dp)
                    )

                    // Clear Icon
                    if (state.query.isNotEmpty()) {
                        // Shown only while there is text. ClearQuery lets the view model empty the
                        // query, and an empty query switches the content area back to history.
                        Image(
                            painter = painterResource(AppResources.ic_login_delete),
                            contentDescription = "清除",
                            modifier = Modifier
                                .align(Alignment.CenterEnd)
                                .padding(end = 8.dp)
                                .size(16.dp)
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null
                                ) {
                                    onClearQuery()
                                }
                        )
                    }
                }

                // A 7dp gap separates the field box from the search label.
                Spacer(modifier = Modifier.width(7.dp))

                // The text button acts like the keyboard's Search action. It sends Submit and then
                // clears focus.
                Text(
                    text = "搜索",
                    color = Color(0xFF80F4FF),
                    fontSize = 14.sp,
                    modifier = Modifier
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = ClickWrapper {
                                onSearch()
                                focusManager.clearFocus()
                            }
                        )
                        .padding(horizontal = 8.dp)
                )
            }

            // Content
            Box(modifier = Modifier.fillMaxSize()) {
                // Only emptiness is checked. Any non-empty query shows the results branch, whether
                // or not Submit has been sent.
                if (state.query.isEmpty()) {
                    SearchHistoryView(
                        history = state.history,
                        onHistoryClick = { 
                            onHistoryClick(it)
                            focusManager.clearFocus()
                        },
                        onClearHistory = onClearHistoryClick
                    )
                } else {
                    // Collected only inside this branch, so paging collection starts when the
                    // query becomes non-empty. It stops when the query is emptied and this call
                    // leaves composition.
                    val lazyItems = state.pagingData.collectAsLazyPagingItems()
                    SearchResultsView(
                        items = lazyItems,
                        onResultClick = onResultClick
                    )
                }

                // Drawn over the history or results. It sits at the Box's default top-start
                // position because no alignment is given.
                if (state.isSearching) {
                    CircularProgressIndicator()
                }
            }
        }
    }
}

/**
 * Shows the history tags under a header with a delete icon. An empty history list renders nothing
 * but the padded column.
 */
@Composable
private fun SearchHistoryView(
    history: List<String>,
    onHistoryClick: (String) -> Unit,
    onClearHistory: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 14.dp, end = 14.dp, top = 7.dp)
    ) {
        if (history.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "历史搜索",
                    style = TextStyle(color = Color.White, fontSize = 14.sp),
                    modifier = Modifier.weight(1f)
                )

                // This icon only calls onClearHistory. In SearchScreen that opens the confirmation
                // dialog and does not delete anything directly.
                Image(
                    painter = painterResource(AppResources.ic_search_delete),
                    contentDescription = "清除历史",
                    modifier = Modifier
                        .size(18.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = ClickWrapper(onClearHistory)
                        )
                )
                // A 4dp gap keeps the delete icon off the row's right edge.
                Spacer(modifier = Modifier.width(4.dp))
            }

            // A 12dp gap separates the header row from the tags.
            Spacer(modifier = Modifier.height(12.dp))

            // maxItems is passed the full history size, and tapping a tag passes its text to
            // onHistoryClick.
            TagsRow(
                tags = history,
                maxItems = history.size,
                textSize = 12,
                textColor = AppColors.tagText,
                backgroundBrush = Brush.horizontalGradient(listOf(Color(0xCCADF1FF), Color(0xCCD1BFFF))),
                horizontalPadding = 16.dp,
                verticalPadding = 5.dp,
                horizontalArrangementSpacing = 8.dp,
                verticalArrangementSpacing = 10.dp,
                cornerRadius = 10.dp,
                modifier = Modifier.fillMaxWidth(),
                onTagClick = onHistoryClick
            )
        }
    }
}

/**
 * Picks one view from the refresh state, checked in order: Loading shows nothing, Error shows a
 * retry screen, and NotLoading with zero items shows the empty state. Any other case shows the
 * list. Loading is tested first, so a refresh that happens after items are on screen hides the
 * list until it ends.
 */
@Composable
private fun SearchResultsView(
    items: LazyPagingItems<SearchResult>,
    onResultClick: (SearchResult) -> Unit
) {
    Box(modifier = Modifier.fillMaxSize()) {
        if (items.loadState.refresh is LoadState.Loading) {
            // Nothing is shown while the first page is loading
        } else if (items.loadState.refresh is LoadState.Error) {
            val error = (items.loadState.refresh as LoadState.Error).error
            // Retry calls refresh, which reloads the results from the first page, not just the
            // failed page.
            ErrorStateComponent(
                modifier = Modifier.fillMaxSize(),
                onRetry = { items.refresh() }
            )
        } else if (items.itemCount == 0 && items.loadState.refresh is LoadState.NotLoading) {
            // Reached only after a completed refresh that produced no items.
            EmptyStateComponent(modifier = Modifier.fillMaxSize())
        } else {
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // A 16dp gap sits above the first result.
                Spacer(modifier = Modifier.height(16.dp))

                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The this. qualifier makes the call refer to the LazyListScope items function
                    // rather than the items parameter of the same name. Reading items[index] also
                    // tells paging which positions are being shown, and that drives loading of
                    // further pages.
                    this.items(
                        count = items.itemCount,
                        key = items.itemKey()
                    ) { index ->
                        val item = items[index]
                        // A null entry is a slot whose data is not loaded yet. That row emits no
                        // UI.
                        if (item != null) {
                            SearchResultItem(item = item, onClick = { onResultClick(item) })
                        }
                    }

                    // A single footer after the results reports the append state: a spinner while
                    // the next page loads, a retry button if it failed, and an end note once
                    // pagination is complete.
                    item {
                        when (items.loadState.append) {
                            is LoadState.Loading -> {
                                Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                    androidx.compose.material3.CircularProgressIndicator()
                                }
                            }
                            is LoadState.Error -> {
                                Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        Text(text = "加载失败，点击重试", color = Color.White)
                                        Spacer(modifier = Modifier.height(8.dp))
                                        // retry re-runs only the failed load, unlike refresh in
                                        // the error screen above.
                                        androidx.compose.material3.Button(onClick = { items.retry() }) {
                                            Text("重试")
                                        }
                                    }
                                }
                            }
                            is LoadState.NotLoading -> {
                                // A plain NotLoading with more pages still to come shows no
                                // footer.
                                if ((items.loadState.append as LoadState.NotLoading).endOfPaginationReached) {
                                    Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                        Text(text = "—— 我是有底线的 ——", color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

// Shows a search result with the discover list's WeeklyRankItem
@Composable
private fun SearchResultItem(item: SearchResult, onClick: () -> Unit) {
    // A null avatar is passed as an empty string, because the ContentItem field takes a non-null
    // value.
    val discoverItem = DiscoverItem.ContentItem(
        id = item.id,
        imageUrl = item.avatar.orEmpty(),
        roleName = item.name,
        desc = item.description,
        tagList = item.tagList,
        authorName = item.authorName,
        chatCount = item.userCount
    )
    // Every result passes the same rank, 0, whatever its position in the list.
    WeeklyRankItem(rank = 0, item = discoverItem, onClick = { onClick() })
}
