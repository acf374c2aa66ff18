/*
 * Supplies the About screen's version info: loadAppInfo fills AboutState once per view model
 * instance, setting loading before the write and clearing it in the same update that stores the
 * version. If an exception is caught, loading is cleared and a ShowToast event is sent.
 */
package com.galnevex.dalravex.ui.about

import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class AboutViewModel @Inject constructor() :
    BaseViewModel<AboutState, AboutBaseViewModel, AboutEvent>(AboutState()) {

    /**
     * This is set before the coroutine starts, so a second loadAppInfo call returns at once, even
     * while the first is still running.
     */
    private var appInfoLoaded = false

    override fun handleAction(intent: AboutBaseViewModel) {
        // This screen has no intents to handle.
    }

    fun loadAppInfo() {
        if (appInfoLoaded) return
        appInfoLoaded = true

        viewModelScope.launch {
            updateState { copy(loading = true) }
            try {
                updateState { 
                    copy(
                        loading = false,
                        versionName = "1.2.2",
                        versionCode = 1002002
                    ) 
                }
            } catch (error: Exception) {
                updateState { copy(loading = false) }
                sendEffect(AboutEvent.ShowToast(error.message ?: "加载应用信息失败"))
            }
        }
    }
}
