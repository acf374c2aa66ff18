/*
 * Holds a likability score, stage name and stage progress; each default fills any field absent
 * from decoded input.
 */
package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class FavorabilityInfo(

    val likabilityScore: Int = 0,
    val likabilityStageName: String = "",
    val currentStageProgress: Float = 0F
)
