/*
 * Memory page state, defaulting to nothing loaded, no memory, a 300 maximum count and saving
 * disabled.
 */
package app.memory.page

import com.galnevex.dalravex.architecture.ArchitectureMarkerThree
import com.galnevex.dalravex.data.model.Memory

data class PageState(
    val dataLoaded: Boolean = false,
    val memory: Memory? = null,
    val maxCount: Int = 300,
    val saveEnabled: Boolean = false
) : ArchitectureMarkerThree
