/*
 * Builds the app's Material 3 theme by choosing one color scheme and wrapping the given content
 * with it and the shared Typography. The fixed dark and light schemes take their primary,
 * secondary and tertiary colors from AppColors. A system dynamic scheme is used instead only when
 * the caller asks for it and the device supports it.
 */
package app.chat.config

import android.os.Build
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

val DarkColorScheme: ColorScheme = darkColorScheme(
    primary = AppColors.darkPrimary(),
    secondary = AppColors.darkSecondary(),
    tertiary = AppColors.darkTertiary(),
)

val LightColorScheme: ColorScheme = lightColorScheme(
    primary = AppColors.lightPrimary(),
    secondary = AppColors.lightSecondary(),
    tertiary = AppColors.lightTertiary(),
)

@Composable
fun DalraVexTheme(
    darkTheme: Boolean = false, // 默认不用暗黑
    dynamicColor: Boolean = false, // 默认不开启动态取色
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // 2. 如果开启动态取色 (默认 false)
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // The Context is read only in this branch because the dynamic scheme builders need it.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        // 3. 否则按 darkTheme 选择你的固定配色
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // Typography is the same whichever color scheme was chosen.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content // 把 content 传进去
    )
}
