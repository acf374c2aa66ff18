/*
 * Maps numeric gender codes to three singleton values, each carrying stroke and fill icon
 * resources and a display label.
 */
package app.data.mapper

import com.galnevex.dalravex.AppResources

/**
 * 用户性别（1=男，2=女，其他或无=未知）。
 */
sealed class Gender(val strokeIcon: Int, val fillIcon: Int, val label: String) {
    data object Male    : Gender(
        AppResources.ic_common_gender_stroke_male,
        AppResources.ic_common_gender_fill_male,
        "男性"
    )
    data object Female  : Gender(
        AppResources.ic_common_gender_stroke_female,
        AppResources.ic_common_gender_fill_female,
        "女性"
    )
    data object Unknown : Gender(
        AppResources.ic_common_gender_stroke_unknown,
        AppResources.ic_common_gender_fill_unknown,
        "无性别"
    )

    companion object {
        /**
         * Any code other than 1 or 2, including null or 0, yields Unknown.
         */
        fun fromCode(code: Int?): Gender = when (code) {
            1    -> Male
            2    -> Female
            else -> Unknown
        }

        /**
         * Unknown encodes as 0, so fromCode(toCode(g)) returns g for each value, but a stored 5
         * reads as Unknown and writes back as 0. The when is exhaustive over the sealed class, so
         * a new subclass must be added here.
         */
        fun toCode(gender: Gender): Int = when (gender) {
            Male    -> 1
            Female  -> 2
            Unknown -> 0
        }
    }
}
