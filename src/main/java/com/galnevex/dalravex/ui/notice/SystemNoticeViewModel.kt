/*
 * Backs the system notice screen. loadData marks the state as loading and enters the message
 * session, and getPagingData builds one paged message flow cached in the view model scope.
 * onCleared clears that same session when the view model is destroyed, and the screen takes no
 * intents.
 */
package com.galnevex.dalravex.ui.notice

import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.galnevex.dalravex.architecture.UiEffect
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.message.repository.MessageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import com.galnevex.dalravex.pubsub.model.bean.content.Article
import kotlinx.coroutines.launch

@HiltViewModel
class SystemNoticeViewModel @Inject constructor(
    private val messageRepository: MessageRepository
) : BaseViewModel<ViewState, ViewIntent, UiEffect>(ViewState()) {

    private lateinit var sessionId: String
    private var pagingFlow: Flow<PagingData<Article>>? = null

    fun loadData(sessionId: String) {
        // A call made while loading is true returns early, so the session is not entered a second
        // time.
        if (state.value.loading) return
        updateState { it.copy(loading = true) }
        this.sessionId = sessionId
        viewModelScope.launch {
            messageRepository.enterSession(sessionId)
        }
    }

    fun getPagingData(sessionId: String): Flow<PagingData<Article>> {
        // The first call's flow is kept, and later calls get it back whatever sessionId they pass.
        val cached = pagingFlow
        if (cached != null) {
            return cached
        }
        val flow = messageRepository.observeSessionMessages(sessionId).cachedIn(viewModelScope)
        pagingFlow = flow
        return flow
    }

    override fun onCleared() {
        // Uses the sessionId stored by loadData.
        messageRepository.clearSession(sessionId)
        super.onCleared()
    }

    override fun handleAction(action: ViewIntent) {
        handleIntent(action)
    }

    // This screen handles no intents
    fun handleIntent(intent: ViewIntent) {}
}
