/*
 * Serializable phone-and-verification-code login payload; the invite code may be omitted.
 */
package com.galnevex.dalravex.data.login.repository

import kotlinx.serialization.Serializable

@Serializable
data class VerificationCodeLoginRequest(
    val phone: String,
    val code: String,
    val inviteCode:String = ""
)
