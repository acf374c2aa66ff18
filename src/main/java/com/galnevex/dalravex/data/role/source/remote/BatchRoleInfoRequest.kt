package com.galnevex.dalravex.data.role.source.remote

import annotations.KeepAnnotation
import kotlinx.serialization.Serializable

/**
 * Serialized body; the property name characterIds becomes the field key.
 */
@Serializable
@KeepAnnotation
data class BatchRoleInfoRequest(
    val characterIds: List<Long>
)
