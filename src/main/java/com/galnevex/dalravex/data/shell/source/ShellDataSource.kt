/*
 * Declares three parameterless suspend requests, each returning the server's ApiResponse around
 * one shell response type.
 */
package com.galnevex.dalravex.data.shell.source

import com.galnevex.dalravex.data.model.ApiResponse
import shell.model.RechargeConfigResponse
import shell.model.ShellBalanceResponse
import shell.model.ShellExpireRulesResponse

/**
 * 贝壳：余额、过期规则、充值配置
 */
interface ShellDataSource {
    suspend fun getShellExpireRules(): ApiResponse<ShellExpireRulesResponse>

    suspend fun getShellBalance(): ApiResponse<ShellBalanceResponse>

    suspend fun getRechargeConfig(): ApiResponse<RechargeConfigResponse>
}
