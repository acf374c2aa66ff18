/*
 * Names two business types by integer id and looks them up from a raw id.
 */
package com.ximalaya.pubsubsdk.constants

import androidx.annotation.Keep as KeepAnnotation

@KeepAnnotation
enum class BizType(val value: Int) {
    BIZ_ID_XMLY_CAR(1),

    BIZ_ID_XIN_YU(4);

    companion object {

        /**
         * Returns null for any id other than 1 or 4; for example, 2 gives null.
         */
        fun fromValue(value: Int): BizType? {
            return when (value) {
                BIZ_ID_XMLY_CAR.value -> BIZ_ID_XMLY_CAR
                BIZ_ID_XIN_YU.value -> BIZ_ID_XIN_YU
                else -> null
            }
        }
    }
}
