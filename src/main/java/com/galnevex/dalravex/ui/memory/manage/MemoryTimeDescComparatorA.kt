/*
 * Sorts memories newest first, because swapping o1 and o2 reverses memoryTime order, and a null
 * memory throws.
 */
package com.galnevex.dalravex.ui.memory.manage

import com.galnevex.dalravex.data.model.Memory

class MemoryTimeDescComparatorA : Comparator<Memory> {
    override fun compare(o1: Memory?, o2: Memory?): Int {
        return compareValues(o2!!.memoryTime, o1!!.memoryTime)
    }
}
