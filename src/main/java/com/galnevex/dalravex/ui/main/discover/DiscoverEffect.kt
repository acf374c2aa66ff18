/*
 * Lists the one-shot effects the discover view model sends: navigation to a role card, to search
 * or to a URI, and toast messages.
 */
package com.galnevex.dalravex.ui.main.discover

import com.galnevex.dalravex.architecture.UiEffect

sealed class DiscoverEffect : UiEffect {
    data class NavigateToRoleInfoCard(
        val characterId: Long,
        val characterUrl: String?
    ) : DiscoverEffect()

    data object NavigateToSearch : DiscoverEffect()

    data class NavigateByUri(val uri: String) : DiscoverEffect()

    data class ShowToast(val message: String) : DiscoverEffect()
}
