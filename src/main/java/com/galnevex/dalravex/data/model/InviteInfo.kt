/*
 * Serializable invite code, user id and first-time rewards; each field is nullable, none
 * defaulted.
 */
package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class InviteInfo(
    val firstRechargeReward: String?,
    val firstRegistrationReward: String?,
    val inviteCode: String?,
    val userId: Long?
)
