/*
 * Copies the management detail's trial flag, link, and current and maximum memory counts into a
 * new MemoryState, leaving other fields unchanged.
 */
package com.galnevex.dalravex.ui.memory.manage

import com.galnevex.dalravex.data.model.MemoryManagementDetail
import memory.ui.MemoryState

internal fun MemoryState.applyManagementDetail(
    detail: MemoryManagementDetail
): MemoryState {
    return this.copy(
        isFreeTrial = detail.isFreeTrial,
        memoryCountText = "" + detail.maxMemoryCount + "",
        memoryLink = detail.h5Link,
        alreadySaveMemoryCount = detail.currentMemoryCount,
        maxMemoryCount = detail.maxMemoryCount,
    )
}
