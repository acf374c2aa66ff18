package com.galnevex.dalravex.ui.memory.manage

import com.galnevex.dalravex.data.model.Memory

/**
 * 单个 Memory 按 memoryTime 降序的 Comparator。
 */
internal val MemoryTimeDescSortComparator =
    Comparator<Memory> { a, b -> compareValues(b.memoryTime, a.memoryTime) }
