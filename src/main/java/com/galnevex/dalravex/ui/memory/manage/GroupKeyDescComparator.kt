package com.galnevex.dalravex.ui.memory.manage

/** 按日期字符串（yyyy-MM-dd）降序排序，近日期在前。 */
internal val GroupKeyDescComparator = Comparator<String> { a, b ->
    compareValues(b, a)
}
