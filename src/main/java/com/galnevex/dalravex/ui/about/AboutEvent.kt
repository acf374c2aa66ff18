/*
 * One-time About screen event, where ShowToast carries the text to show.
 */
package com.galnevex.dalravex.ui.about

import com.galnevex.dalravex.architecture.ArchitectureMarkerOne

sealed class AboutEvent : ArchitectureMarkerOne {
    data class ShowToast(val content: String) : AboutEvent()
}
