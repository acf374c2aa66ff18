/*
 * Orders memories by memoryTime descending, latest first.
 */
package com.galnevex.dalravex.ui.memory.manage

import com.galnevex.dalravex.data.model.Memory

internal val GroupMemoryTimeComparator = Comparator<Memory> { a, b ->
    compareValues(b.memoryTime, a.memoryTime)
}
