/*
 * Builds the screen for editing one memory's text and its important flag. On first composition it
 * reads a Memory that the previous back stack entry left under the key "memory", passes it with
 * the session id to the model's initEdit, then removes it. MviScreen supplies the current
 * PageState and a sendIntent function; MemoryEditContent draws the state, and the private handlers
 * turn taps and typing into PageIntents. A SaveAndClose effect first posts a Modify event with the
 * saved memory to MemoryEventCenter and then pops the back stack.
 */
package com.galnevex.dalravex.ui.memory.edit

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galnevex.dalravex.R
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.data.model.Memory
import com.galnevex.dalravex.ui.components.CommonInputField
import com.galnevex.dalravex.ui.components.CommonPageToolBar
import com.galnevex.dalravex.ui.components.SystemBarIconColor
import com.galnevex.dalravex.ui.memory.util.MemoryEventCenter
import com.galnevex.dalravex.utils.debouncedClick
import com.galnevex.dalravex.utils.showToast
import app.memory.page.PageEffect
import app.memory.page.PageIntent
import app.memory.page.PageState
import app.chat.config.AppColors

/**
 * In inspection mode, as in previews, the default model comes from viewModel() rather than
 * hiltViewModel(), and the system bar icon call below is skipped.
 */
@Composable
fun MemoryEditScreen(
    navController: NavController,
    sessionId: String,
    model: MemoryEditViewModel = if (LocalInspectionMode.current) viewModel() else hiltViewModel()
) {
    val context = LocalContext.current
    if (!LocalInspectionMode.current) {
        SystemBarIconColor(false)
    }
    // Keyed on navController, so this runs once per controller instance rather than on every
    // recomposition.
    LaunchedEffect(navController) {
        val memory =
            navController.previousBackStackEntry?.savedStateHandle?.get<Memory>("memory")
        // initEdit is called even when no memory was passed, so the model receives null in that
        // case.
        model.initEdit(sessionId, memory)
        if (memory != null) {
            // Consume the passed memory so it is not applied again
            navController.previousBackStackEntry?.savedStateHandle?.remove<Memory>("memory")
        }
    }

    // The effect handler covers two cases: ShowToast, which only shows a message, and
    // SaveAndClose, which also leaves the screen.
    MviScreen(model, { effect ->
        when (effect) {
            is PageEffect.ShowToast -> context.showToast(effect.content, effect.shortToast)
            is PageEffect.SaveAndClose -> {
                // The event is posted before the screen is popped, so other screens listening on
                // MemoryEventCenter get the edited memory as this screen closes.
                MemoryEventCenter.postEvent(
                    MemoryEventCenter.MemoryEvent.Modify,
                    effect.memory
                )
                goBack(navController)
            }
        }
    }) { pageState, sendIntent ->
        MemoryEditContent(
            memoryEditUiState = pageState,
            onBackClicked = { onBackClicked(navController) },
            onContentChanged = { text -> onContentChanged(sendIntent, text) },
            onImportantToggled = { onImportantToggled(sendIntent, it) },
            onSaveClicked = { onSaveClicked(pageState, sendIntent) })
    }
}

@Composable
private fun MemoryEditContent(
    memoryEditUiState: PageState,
    onBackClicked: () -> Unit,
    onContentChanged: (String) -> Unit,
    onImportantToggled: (Boolean) -> Unit,
    onSaveClicked: () -> Unit,
) {
    Box(contentAlignment = Alignment.TopStart) {
        Image(
            painter = painterResource(R.drawable.bg_page_memory_detail),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        Column {
            CommonPageToolBar(
                title = stringResource(R.string.memory_edit_title),
                onBackClick = onBackClicked
            )
            // A null memory shows as an empty field, and input is limited to the state's maxCount.
            // The FocusRequester is remembered so recompositions keep the same instance.
            CommonInputField(
                modifier = Modifier
                    .padding(horizontal = 14.dp, vertical = 13.dp)
                    .fillMaxWidth()
                    .heightIn(min = 295.dp),
                value = memoryEditUiState.memory?.content ?: "",
                singleLine = false,
                maxLength = memoryEditUiState.maxCount,
                focusRequester = remember { FocusRequester() },
                onTextChange = onContentChanged
            )
            // A null memory, or a null flag, counts as not important.
            val isImportant = memoryEditUiState.memory?.isImportant == true
            Row(
                Modifier
                    .padding(top = 4.dp)
                    .align(Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The click handler passes the current flag, and onImportantToggled sends its
                // inverse. The content description names the action a tap performs, so an
                // important memory reads as "unmark".
                Image(
                    painter = painterResource(
                        if (isImportant) R.drawable.ic_memory_manage_star_selected
                        else R.drawable.ic_memory_manage_star_unselected
                    ),
                    contentDescription = stringResource(
                        if (isImportant) R.string.memory_unmark_important
                        else R.string.memory_mark_important
                    ),
                    modifier = Modifier
                        .size(22.dp)
                        .debouncedClick { onImportantToggled(isImportant) }
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = stringResource(R.string.memory_mark_important),
                    modifier = Modifier.padding(top = 1.dp),
                    style = TextStyle(
                        color = AppColors.secondaryText(),
                        fontSize = 12.sp,
                        lineHeight = 17.sp,
                    )
                )
            }
            // The button stays clickable when save is disabled, and onSaveClicked drops the tap.
            // The disabled look reuses the same two gradient colors at reduced alpha, paired with
            // the 0.3f alpha on the label.
            Box(
                modifier = Modifier
                    .padding(horizontal = 24.dp, vertical = 14.dp)
                    .fillMaxWidth()
                    .height(44.dp)
                    .background(
                        brush = Brush.horizontalGradient(
                            if (memoryEditUiState.saveEnabled) {
                                listOf(Color(0xFF7368FF), Color(0xFF4488FF))
                            } else {
                                listOf(Color(0x4D7368FF), Color(0x4D4488FF))
                            }
                        ),
                        shape = RoundedCornerShape(22.dp)
                    )
                    .debouncedClick {
                        // The lambda is rebuilt on each recomposition, so onSaveClicked checks the
                        // latest pageState.
                        onSaveClicked()
                    }
            ) {
                Text(
                    text = stringResource(R.string.memory_edit_save),
                    modifier = Modifier
                        .align(Alignment.Center)
                        .alpha(if (memoryEditUiState.saveEnabled) 1f else 0.3f),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        lineHeight = 22.sp,
                    )
                )
            }
        }
    }
}

//<editor-fold desc="Handle StateAction">
private fun navigateBack(navController: NavController) {
    // This is the only place that pops the back stack. Both the back button and SaveAndClose reach
    // it through goBack, and each call pops one entry.
    navController.popBackStack()
}
//</editor-fold>

//<editor-fold desc="Handle SideEffect">
private fun goBack(navController: NavController) {
    // goBack only forwards to navigateBack, so back navigation and closing after a save take the
    // same path.
    navigateBack(navController)
}
//</editor-fold>

//<editor-fold desc="handle UiAction">
private fun onContentChanged(sendIntent: (PageIntent) -> Unit, text: String) {
    // Each change to the text sends an intent, and the field shows whatever content the model puts
    // back into PageState, not the raw input.
    sendIntent(PageIntent.UpdateMemoryContent(text))
}

private fun onBackClicked(navController: NavController) {
    goBack(navController)
}

private fun onImportantToggled(sendIntent: (PageIntent) -> Unit, oldState: Boolean) {
    // The flag is flipped here rather than in the model. For example, oldState true sends
    // UpdateMemoryImportant(false).
    sendIntent(PageIntent.UpdateMemoryImportant(!oldState))
}

private fun onSaveClicked(state: PageState, sendIntent: (PageIntent) -> Unit) {
    // Taps while saveEnabled is false send nothing, so the model only receives Save when the state
    // allows it.
    if (state.saveEnabled) {
        sendIntent(PageIntent.Save)
    }
}
//</editor-fold>
