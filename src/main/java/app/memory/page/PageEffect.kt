/*
 * One-off page effects: showing a toast, short by default, with given text, or saving a given
 * memory and closing.
 */
package app.memory.page

import com.galnevex.dalravex.architecture.ArchitectureMarkerOne
import com.galnevex.dalravex.data.model.Memory

sealed class PageEffect : ArchitectureMarkerOne {

    data class ShowToast(
        val content: String,
        val shortToast: Boolean = true
    ) : PageEffect()

    data class SaveAndClose(val memory: Memory) : PageEffect()

}
