/*
 * Defines the closed set of user intents for the mine screen as UiIntent values. Object cases
 * carry no data, while class cases carry the character or user id that the handler needs.
 */
package com.galnevex.dalravex.ui.main.mine

import com.galnevex.dalravex.architecture.UiIntent

sealed class MineAction : UiIntent {
    data object LoadUserInfo : MineAction()
    data object LoadCharacterList : MineAction()
    data object LoadMoreCharacters : MineAction()
    data object LoadConfig : MineAction()
    data object Logout : MineAction()
    data class AbandonCharacter(val characterId: Long) : MineAction()
    data class SetVisitorMode(val isVisitorMode: Boolean) : MineAction()
    data class LoadVisitorCharacterList(val userId: Long) : MineAction()
    data class LoadMoreVisitorCharacters(val userId: Long) : MineAction()
    /**
     * characterId defaults to 0L when the caller passes only show.
     */
    data class Share(val show: Boolean, val characterId: Long = 0L) : MineAction()
    data class ToggleCharacterPin(val characterId: Long, val isPinned: Boolean) : MineAction()
}
