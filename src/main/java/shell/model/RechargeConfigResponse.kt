/*
 * Groups a shop's recharge options with integer type codes; both lists default to empty, so absent
 * arrays decode without error.
 */
package shell.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.galnevex.dalravex.data.shell.model.RechargeConfigResponse")
data class RechargeConfigResponse(
    val shopId: Long = 0,
    val rechargeConfigList: List<RechargeConfig> = emptyList(),
    val rechargeTypeList: List<Int> = emptyList(),
)
