/*
 * Holds the screen's whole state as one immutable value that is replaced by copy on each change.
 * Its defaults describe an idle screen with youth mode off, no input step, empty fields and no
 * error.
 */
package com.galnevex.dalravex.ui.setting.youth

import com.galnevex.dalravex.architecture.ArchitectureMarkerThree
import com.galnevex.dalravex.ui.setting.youth.YouthModeContract.PasswordInputMode

data class YouthModeState(
    val isYouthModeEnabled: Boolean = false,
    val loading: Boolean = false,
    val passwordInputMode: PasswordInputMode = PasswordInputMode.NONE,
    val password: String = "",
    val confirmPassword: String = "",
    val errorMessage: String = "",
    val isDisabling: Boolean = false
) : ArchitectureMarkerThree {

    /**
     * Prints every field in constructor order under the short name State, with both password
     * fields written out as entered.
     */
    override fun toString(): String =
        "State(isYouthModeEnabled=$isYouthModeEnabled, loading=$loading, passwordInputMode=$passwordInputMode, " +
            "password=$password, confirmPassword=$confirmPassword, errorMessage=$errorMessage, isDisabling=$isDisabling)"
}
