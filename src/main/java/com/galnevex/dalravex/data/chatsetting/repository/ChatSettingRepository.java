package com.galnevex.dalravex.data.chatsetting.repository;

import kotlinx.coroutines.flow.Flow;

public interface ChatSettingRepository {

    /**
     * The theme flag is fixed per call, so a theme change needs a new flow.
     */
    Flow observeShowAiUpvote(boolean isDarkTheme);
}
