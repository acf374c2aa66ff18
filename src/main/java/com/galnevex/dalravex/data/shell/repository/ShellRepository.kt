/*
 * Exposes the three ShellDataSource requests as Flows of Result. Each Flow carries a bare response
 * type instead of the ApiResponse envelope the data source returns.
 */
package com.galnevex.dalravex.data.shell.repository

import kotlinx.coroutines.flow.Flow
import shell.model.RechargeConfigResponse
import shell.model.ShellBalanceResponse
import shell.model.ShellExpireRulesResponse

interface ShellRepository {
    /**
     * The shell expiry rules.
     */
    fun getShellList(): Flow<Result<ShellExpireRulesResponse>>

    /**
     * The recharge packages and payment types.
     */
    fun getShellDetail(): Flow<Result<RechargeConfigResponse>>

    /**
     * The shell balance.
     */
    fun getShellConfig(): Flow<Result<ShellBalanceResponse>>
}
