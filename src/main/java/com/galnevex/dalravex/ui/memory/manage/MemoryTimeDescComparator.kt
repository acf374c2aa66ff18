/*
 * Orders memories by memoryTime with the larger value first, so for times 100 and 200 the memory
 * at 200 sorts ahead.
 */
package com.galnevex.dalravex.ui.memory.manage

import com.galnevex.dalravex.data.model.Memory

/**
 * 按记忆时间降序的 comparator。
 */
internal val MemoryTimeDescComparator = object : Comparator<Memory> {
    override fun compare(o1: Memory, o2: Memory): Int {
        val compareValue1 = o1.memoryTime
        val compareValue2 = o2.memoryTime
        return compareValues(compareValue2, compareValue1)
    }
}
