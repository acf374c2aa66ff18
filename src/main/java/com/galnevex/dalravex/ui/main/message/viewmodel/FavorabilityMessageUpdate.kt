/*
 * Applies a likability update to the chat state. When the stage changed, it puts the new stage
 * name into the draft text, enables AI upvote by score sign and hides the stage name. Otherwise it
 * shows the stage name with its sign. Both paths store the given progress, the score converted
 * with toInt and the change duration.
 */
package com.galnevex.dalravex.ui.main.message.viewmodel

import com.galnevex.dalravex.pubsub.model.bean.LikabilityMessage

internal suspend fun ChatViewModel.applyFavorabilityMessage(
    message: LikabilityMessage,
    showUpgradeAnim: Boolean,
    favorabilityProgress: Float,
    rateChangeDuration: Long,
) {
    if (message.stageChanged) {
        setDraftText(message.currentStageName)
        // The check is inclusive, so a score of 0 enables upvote and -1 disables it.
        setAiUpvoteEnabled(message.currentScore >= 0)
        // showUpgradeAnim only decides showFavorabilityUpgradeAnim; every other field is set the
        // same in both branches.
        if (showUpgradeAnim) {
            updateState {
                copy(
                    showFavorabilityName = false,
                    favorabilityProgress = favorabilityProgress,
                    favorabilityRate = message.currentScore.toInt(),
                    favorabilityRateChangeDuration = rateChangeDuration,
                    showFavorabilityUpgradeAnim = true
                )
            }
        } else {
            updateState {
                copy(
                    showFavorabilityName = false,
                    favorabilityProgress = favorabilityProgress,
                    favorabilityRate = message.currentScore.toInt(),
                    favorabilityRateChangeDuration = rateChangeDuration,
                    showFavorabilityUpgradeAnim = false
                )
            }
        }
    } else {
        // Only this branch writes favorabilityName, so a stage change leaves the previous name in
        // state.
        updateState {
            copy(
                favorabilityName = message.currentStageName,
                favorabilityNamePositive = message.currentScore >= 0,
                favorabilityProgress = favorabilityProgress,
                favorabilityRate = message.currentScore.toInt(),
                favorabilityRateChangeDuration = rateChangeDuration,
                showFavorabilityUpgradeAnim = false
            )
        }
    }
}
