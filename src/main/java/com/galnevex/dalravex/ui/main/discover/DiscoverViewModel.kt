/*
 * Drives the discover screen. On creation it builds the recommend paging flow, and handleAction
 * routes intents to tab selection, weekly loading, refresh and navigation. State changes go
 * through updateState, while navigation and toasts leave as DiscoverEffect values through
 * sendEffect. The weekly list loads on an explicit LoadWeekly intent, or when tab 1 is selected
 * while the list is empty.
 */
package com.galnevex.dalravex.ui.main.discover

import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import com.galnevex.dalravex.architecture.UiIntent
import com.galnevex.dalravex.data.discover.repository.DiscoverRepository
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.setting.usecase.SettingUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import com.galnevex.dalravex.data.model.DiscoverItem

@HiltViewModel
class DiscoverViewModel @Inject constructor(
    private val discoverRepository: DiscoverRepository,
    private val youthModeUseCase: SettingUseCase
) : BaseViewModel<DiscoverState, UiIntent, DiscoverEffect>(DiscoverState()) {

    init {
        initRecommendContent()
    }

    override fun handleAction(action: UiIntent) {
        handleIntent(action as DiscoverIntent)
    }

    fun handleIntent(intent: DiscoverIntent) {
        when (intent) {
            is DiscoverIntent.Refresh -> refreshDiscover()
            is DiscoverIntent.LoadWeekly -> initWeeklyContent()
            is DiscoverIntent.SelectTab -> {
                updateState { it.copy(selectedTabIndex = intent.index) }
                // Only an empty weekly list triggers a load here, so a list that came back empty
                // is fetched again each time tab 1 is selected.
                if (intent.index == 1 && state.value.weeklyItems.isEmpty()) {
                    initWeeklyContent()
                }
            }
            is DiscoverIntent.ItemClick -> navigateToRoleCard(intent.item)
            is DiscoverIntent.OpenSearch -> navigateToSearch()
            is DiscoverIntent.CarouselClick -> handleCarouselClick(intent.uri)
        }
    }

    fun handleCarouselClick(uri: String) {
        viewModelScope.launch {
            // The loaded setting is used as the youth-mode flag. When it is true, the click ends
            // in a toast and no navigation is sent.
            val isYouthMode = youthModeUseCase.loadSettings()
            if (isYouthMode) {
                sendEffect(DiscoverEffect.ShowToast("青少年模式下不可点击轮播图"))
                return@launch
            }
            sendEffect(DiscoverEffect.NavigateByUri(uri))
        }
    }

    fun navigateToRoleCard(item: DiscoverItem) {
        // A non-numeric id such as "abc" gives null, so the method shows a toast instead of
        // navigating.
        val characterId = item.id.toLongOrNull()
        if (characterId == null) {
            sendEffect(DiscoverEffect.ShowToast("无效角色 id"))
            return
        }
        // Only ContentItem supplies an image URL. Other item types, or a blank URL, pass null.
        val characterUrl = (item as? DiscoverItem.ContentItem)?.imageUrl?.takeIf { it.isNotBlank() }
        sendEffect(DiscoverEffect.NavigateToRoleInfoCard(characterId = characterId, characterUrl = characterUrl))
    }

    fun navigateToSearch() {
        sendEffect(DiscoverEffect.NavigateToSearch)
    }

    fun initRecommendContent() {
        // cachedIn keeps the loaded pages in viewModelScope, so a new collector, for example after
        // a configuration change, reuses them instead of loading again.
        val recommendPagingData = discoverRepository.load().cachedIn(viewModelScope)
        updateState {
            it.copy(recommendPagingData = recommendPagingData)
        }
    }

    fun initWeeklyContent() {
        // Sets the loading flag before launching and clears any earlier error, so the UI shows a
        // fresh attempt.
        updateState { it.copy(isWeeklyLoading = true, weeklyLoadError = false) }
        viewModelScope.launch {
            try {
                val response = discoverRepository.getWeeklyChoices()
                updateState { it.copy(weeklyItems = response, isWeeklyLoading = false) }
            } catch (e: Exception) {
                updateState { it.copy(isWeeklyLoading = false, weeklyLoadError = true) }
            }
        }
    }

    fun refreshDiscover() {
        // The repository performs the refresh, and the paging flow held in state is not replaced.
        discoverRepository.refresh()
    }
}
