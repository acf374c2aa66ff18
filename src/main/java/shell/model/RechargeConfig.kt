/*
 * Holds one recharge option decoded by kotlinx.serialization, keeping quantities and amount as
 * text rather than numbers.
 */
package shell.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.galnevex.dalravex.data.shell.model.RechargeConfig")
data class RechargeConfig(
    val additionalQuantity: String = "",
    val amount: String = "",
    val originalQuantity: String = "",
    val spuId: Long = 0,
)
