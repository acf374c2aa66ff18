package com.galnevex.dalravex.ui.components.state

/** 错误状态配色：DARK 用于深色背景（白字），LIGHT 用于浅色背景。 */
enum class ErrorStateStyle { DARK, LIGHT }
