package com.galnevex.dalravex.data.model

import keep.KeepAnnotation

@KeepAnnotation
data class LLMModel(
    val name: String,
    val desc: String,
    val money: String,
) {
}
