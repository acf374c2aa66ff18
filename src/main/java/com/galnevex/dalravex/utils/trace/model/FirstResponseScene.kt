/*
 * Each scene has a fixed code, so reordering the constants does not change their codes, unlike
 * ordinal.
 */
package com.galnevex.dalravex.utils.trace.model

/** 首次响应埋点的场景：普通发送、灵感发送、灵感面板发送 */
enum class FirstResponseScene(val code: Int) {
    NORMAL(1),
    INSPIRATION(2),
    INSPIRATION_PANEL(3),
}
