/*
 * Turns a flat memory list into per-day groups, newest day first, each group sorted newest first.
 */
package com.galnevex.dalravex.ui.memory.manage

import com.galnevex.dalravex.data.model.Memory
import com.galnevex.dalravex.data.model.MemoryGroup
import com.galnevex.dalravex.utils.DateFormatUtils

/**
 * 把扁平的记忆列表按日期分组（日期降序），组内按记忆时间降序，
 * 并根据每组第一条记忆推断该组的状态。
 */
internal fun MemoryManageViewModel.formatToGroup(memories: List<Memory>): List<MemoryGroup> {
    // Group flags come from the first memory in input order, before sorting: status 3 or
    // isOptimized true on it sets that group's flag.
    return memories
        .groupBy { DateFormatUtils.format(it.memoryTime, "yyyy-MM-dd") }
        .toSortedMap(GroupKeyDescComparator)
        .map { (timeKey, items) ->
            MemoryGroup(
                timeKey,
                items.firstOrNull()?.status == 3,
                items.firstOrNull()?.isOptimized == true,
                items.sortedWith(GroupMemoryTimeComparator),
            )
        }
}
