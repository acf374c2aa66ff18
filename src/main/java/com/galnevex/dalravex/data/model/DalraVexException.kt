/*
 * Throwable that carries a numeric error code; msg also becomes its message.
 */
package com.galnevex.dalravex.data.model

data class DalraVexException constructor(
    val code: Int,
    val msg: String
) : Throwable(msg)
