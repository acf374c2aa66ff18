/*
 * User actions on the memory page: editing content, setting the important flag, or requesting a
 * save.
 */
package app.memory.page

import com.galnevex.dalravex.architecture.ArchitectureMarkerTwo

sealed class PageIntent : ArchitectureMarkerTwo {
    data class UpdateMemoryContent(val content: String) : PageIntent()

    data class UpdateMemoryImportant(val important: Boolean) : PageIntent()

    data object Save : PageIntent()
}
