/*
 * Keeps the model hint list item as one lambda stored in an object, so every call site shares a
 * single function instance instead of building a new one. The item draws a 12dp gap, then the hint
 * string in 12sp grey text at 1.4em line height, then a 21dp gap.
 */
package com.galnevex.dalravex.ui.altarex

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.Strings

/**
 * LLMModelScreen的Compose Lambda单例管理类
 */
internal object LLMModelScreenSingletons {

    /**
     * 模型提示文字列表项
     */
    val hintItemLambda: @Composable LazyItemScope.() -> Unit = {
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = stringResource(Strings.chat_llm_model_hint),
                    style = TextStyle(
                        color = Color(0xFF666666),
                        fontSize = 12.sp,
                        lineHeight = 1.4.em
                    )
                )
                Spacer(modifier = Modifier.height(21.dp))
    }
}

/**
 * Calls the shared lambda with this LazyItemScope as its receiver, for use inside a lazy list
 * item.
 */
@Composable
fun LazyItemScope.LLMHintItem() = LLMModelScreenSingletons.hintItemLambda(this)
