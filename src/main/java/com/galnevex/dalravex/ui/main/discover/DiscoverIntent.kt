/*
 * Lists the user actions the discover screen sends to its view model: refresh, loading the weekly
 * list, switching tabs by index, item and carousel taps, and opening search.
 */
package com.galnevex.dalravex.ui.main.discover

import com.galnevex.dalravex.architecture.UiIntent
import com.galnevex.dalravex.data.model.DiscoverItem

sealed class DiscoverIntent : UiIntent {
    data object Refresh : DiscoverIntent()

    data object LoadWeekly : DiscoverIntent()

    data class SelectTab(val index: Int) : DiscoverIntent()

    data class ItemClick(val item: DiscoverItem) : DiscoverIntent()

    data object OpenSearch : DiscoverIntent()

    data class CarouselClick(val uri: String) : DiscoverIntent()
}
