/*
 * Exposes three shell reads (balance, expiry rules and recharge config) as Flows of Result. Each
 * one passes its data-source call and an unwrap step to executeRepositoryOperation. Unlike the
 * share repository, these unwrap steps never throw. They ignore the success flag and message, and
 * a null payload is replaced by a default-constructed response object.
 */
package com.galnevex.dalravex.data.shell.repository

import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.shell.source.ShellDataSource
import kotlinx.coroutines.flow.Flow
import shell.model.RechargeConfigResponse
import shell.model.ShellBalanceResponse
import shell.model.ShellExpireRulesResponse

internal class ShellRepositoryImpl(
    private val remoteDataSource: ShellDataSource,
) : ShellRepository, BaseRepository() {

    /**
     * Despite the method name, this returns the balance from getShellBalance, not a configuration
     * object.
     */
    override fun getShellConfig(): Flow<Result<ShellBalanceResponse>> {
        return executeRepositoryOperation(
            call = { remoteDataSource.getShellBalance() },
            transform = { it.unwrapShellBalance() },
        )
    }

    override fun getShellList(): Flow<Result<ShellExpireRulesResponse>> {
        return executeRepositoryOperation(
            call = { remoteDataSource.getShellExpireRules() },
            transform = { it.unwrapShellExpireRules() },
        )
    }

    override fun getShellDetail(): Flow<Result<RechargeConfigResponse>> {
        return executeRepositoryOperation(
            call = { remoteDataSource.getRechargeConfig() },
            transform = { it.unwrapRechargeConfig() },
        )
    }

    /**
     * Null data, including from a failed response, becomes a default ShellBalanceResponse, so
     * callers receive a success Result either way.
     */
    private fun ApiResponse<ShellBalanceResponse>.unwrapShellBalance(): ShellBalanceResponse {
        return data ?: ShellBalanceResponse()
    }

    private fun ApiResponse<ShellExpireRulesResponse>.unwrapShellExpireRules(): ShellExpireRulesResponse {
        return data ?: ShellExpireRulesResponse()
    }

    private fun ApiResponse<RechargeConfigResponse>.unwrapRechargeConfig(): RechargeConfigResponse {
        return data ?: RechargeConfigResponse()
    }
}
