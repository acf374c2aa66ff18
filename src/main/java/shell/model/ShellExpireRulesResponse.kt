/*
 * Carries one expiry rule as text; an absent key decodes to the default.
 */
package shell.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.galnevex.dalravex.data.shell.model.ShellExpireRulesResponse")
data class ShellExpireRulesResponse(
    val expireRule: String = "",
)
