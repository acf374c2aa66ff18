/*
 * Carries balance figures as strings, so callers must parse them before arithmetic; each absent
 * field decodes to its default.
 */
package shell.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.galnevex.dalravex.data.shell.model.ShellBalanceResponse")
data class ShellBalanceResponse(
    val freeBalance: String = "",
    val paidBalance: String = "",
    val expiringFreeCount: String = "",
    val totalBalance: String = "",
)
