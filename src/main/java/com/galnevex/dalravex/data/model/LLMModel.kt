/*
 * Plain value record holding a model's name, description and money as text.
 */
package com.galnevex.dalravex.data.model

import androidx.annotation.Keep

@Keep
data class LLMModel(
    val name: String,
    val desc: String,
    val money: String,
) {
}
