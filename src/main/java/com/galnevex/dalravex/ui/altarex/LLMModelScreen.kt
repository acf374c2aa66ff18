/*
 * Shows the list of selectable language models for one chat session and records which model the
 * user picks. The screen asks the view model to initialize for the session, renders its state as a
 * hint followed by one row per model, and turns taps into SelectModel actions. When confirmSwitch
 * is set, a tap first opens a confirmation dialog and only posts the action once the user
 * confirms. On the Dismiss effect, the chosen model's id and name are written into the previous
 * back-stack entry before the screen is popped.
 */
package com.galnevex.dalravex.ui.altarex

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import altarex.components.LLMModelItem
import com.galnevex.dalravex.R
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.data.model.AltaRexModel
import com.galnevex.dalravex.data.model.LLMModel
import com.galnevex.dalravex.ui.components.CommonDialog
import com.galnevex.dalravex.ui.components.CommonPageToolBar
import com.galnevex.dalravex.ui.components.SystemBarIconColor

@Composable
fun AltaRexModelScreen(navController: NavController, sessionId: String, confirmSwitch:Boolean = false, model: LLMModelViewModel = hiltViewModel()) {

    val context = LocalContext.current
    // These two values hold the pending switch: whether the dialog is shown and which model id it
    // would select. Both live only for this composition.
    val switchDialogVisible = remember { mutableStateOf(false) }
    val switchTargetModelId = remember { mutableStateOf<String?>(null) }

    // Keyed on sessionId, so Initialize is posted again whenever the screen is recomposed with a
    // different session.
    LaunchedEffect(sessionId) {
        model.postAction(LLMModelAction.Initialize(sessionId))
    }

    // 返回键拦截未启用
    BackHandler(enabled = false) {
        saveSelectedModelAndPop(model, navController)
    }

    // Only the Dismiss effect triggers saving and popping; the other effects either show a toast
    // or do nothing here.
    MviScreen(
        viewModel = model,
        onEffect = { effect ->
            when (effect) {
                is LLMModelEffect.ShowToast -> Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
                is LLMModelEffect.NavigateBack -> {}
                is LLMModelEffect.Dismiss -> {
                    saveSelectedModelAndPop(model, navController)
                }
            }
        }
    ) { state, sendIntent ->
        AltaRexModelContent(state, onBack = {
            sendIntent(LLMModelAction.Reload)
        }) {
            // Tapping the model that is already selected is ignored. For example, with
            // selectedModelId "1", tapping "1" posts nothing, while tapping "2" either selects it
            // at once or, with confirmSwitch, stores "2" and opens the dialog.
            modelId -> 
            if (modelId != model.state.value.selectedModelId) {
                if (confirmSwitch) {
                    switchTargetModelId.value = modelId
                    switchDialogVisible.value = true
                } else {
                    model.postAction(LLMModelAction.SelectModel(modelId))
                }
            }
        }

        // Confirm posts SelectModel for the stored id and then clears it. Dismiss clears it
        // without posting, so the selection stays unchanged.
        if (switchDialogVisible.value) {
            CommonDialog(
                title = "对话过程中切换模型可能会导致记忆或对话混乱，确认要切换吗?",
                onConfirm = {
                    switchDialogVisible.value = false
                    switchTargetModelId.value?.let { targetId ->
                        model.postAction(LLMModelAction.SelectModel(targetId))
                    }
                    switchTargetModelId.value = null
                },
                onDismiss = {
                    switchDialogVisible.value = false
                    switchTargetModelId.value = null
                }
            )
        }
    }
}

// 将当前选中的模型写回上一页面后返回
private fun saveSelectedModelAndPop(model: LLMModelViewModel, navController: NavController) {
    // Looks up the full model by the selected id in the current state; if no model matches,
    // nothing is written back, but the screen is still popped.
    val selectedModel = model.state.value.models.firstOrNull { it.id == model.state.value.selectedModelId }
    if (selectedModel != null) {
        // The previous page reads these two keys from its own savedStateHandle. If there is no
        // previous entry, the safe calls skip both writes.
        navController.previousBackStackEntry?.savedStateHandle?.set("selected_model_id", selectedModel.id)
        navController.previousBackStackEntry?.savedStateHandle?.set("selected_model_name", selectedModel.llmName)
    }
    navController.popBackStack()
}

@Composable
private fun AltaRexModelContent(state: LLMModelState, onBack: () -> Unit, onModelSelected: (String) -> Unit) {
    // 设置系统状态栏图标颜色
    val isPreview = LocalInspectionMode.current
    // Skipped in preview because inspection mode has no real window whose system bar icons could
    // be changed.
    if (!isPreview) {
        SystemBarIconColor(false)
    }
        
    Column(
        modifier = Modifier
            .fillMaxSize()
            .paint(
                painter = painterResource(R.drawable.bg_common_blur),
                contentScale = ContentScale.Crop
            ),
        verticalArrangement = Arrangement.Top
    ) {
        // 构建工具栏
        CommonPageToolBar(
            title = stringResource(R.string.chat_llm_model_title),
            onBackClick = onBack,
        )

        // 构建模型列表
        Box(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            LazyColumn {
                buildModelList(state, onModelSelected)
            }
        }
    }
}

@Preview
@Composable
private fun PreviewAltaRexModelContent() {
    // Sample data in which the first model is marked selected through selectedModelId, so the
    // preview shows both the selected and the unselected row styles.
    val models = listOf(
        AltaRexModel("1", "DeepSeek R1 模型", "这里是一段关于此模型的特点的介绍，其具文案内容从后台读取的，支持在后台进行模型类型和容量配置", "40", true),
        AltaRexModel("2", "豆包 v123xxxx 模型", "这里是一段关于此模型的特点的介绍，其具文案内容从后台读取的，支持在后台进行模型类型和容量配置", "40", false)
    )

    val state = LLMModelState(
        sessionId = "123",
        isLoading = false,
        models = models,
        selectedModelId = "1"
    )
    
    AltaRexModelContent(state, {}) {}
}

private fun LazyListScope.buildModelList(state: LLMModelState, onModelSelected: (String) -> Unit) {
    // The hint row always comes first, even when the model list is empty.
    item {
        LLMHintItem()
    }
    state.models.forEach { chatModel ->
        item {
            // Each row passes only the name, description and chatPoints into LLMModel; the id is
            // used only to decide selection and to report the tap.
            LLMModelItem(
                LLMModel(
                    chatModel.llmName,
                    chatModel.description,
                    chatModel.chatPoints,
                ),
                selected = (chatModel.id == state.selectedModelId),
                onClick = { onModelSelected(chatModel.id) }
            )
            // The spacer sits inside the same item, so every row, including the last, has a 12 dp
            // gap below it.
            Spacer(modifier = Modifier.height(12.dp))
        }
    }
}
