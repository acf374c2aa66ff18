package com.galnevex.dalravex.utils.trace.model

/** 生命周期埋点的场景 */
enum class LifecycleScene(val code: Int)
