/*
 * Serializable data holder for an identity setting record, with a fixed serial name and a default
 * for every field.
 */
package identity.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.galnevex.dalravex.data.identity.model.IdentitySettingDto")
data class IdentitySettingDto internal constructor(
    val name: String = "",
    val gender: Int = 0,
    val avatar: String = "",
    val desc: String = "",
    val userId: Long = 0L
)
