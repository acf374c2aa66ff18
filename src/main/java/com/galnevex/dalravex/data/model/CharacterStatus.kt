/*
 * Maps the server's integer character status to an enum, returning null instead of failing when
 * the number is not one of the four.
 */
package com.galnevex.dalravex.data.model

/**
 * 角色状态：草稿、审核中、审核未通过、已公开。未知值映射为 null。
 */
enum class CharacterStatus(val value: Int) {
    DRAFT(0),
    REVIEWING(1),
    AUDIT_REJECT(2),
    PUBLIC(3);

    companion object {
        /**
         * Linear search over the entries: fromValue(2) is AUDIT_REJECT, and fromValue(4) or
         * fromValue(-1) is null.
         */
        fun fromValue(value: Int): CharacterStatus? = entries.firstOrNull { it.value == value }
    }
}

fun toCharacterStatus(value: Int): CharacterStatus? = CharacterStatus.fromValue(value)
