/*
 * Defines a single bold font family from a bundled font resource for app text styling.
 */
package app.chat.config

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.galnevex.dalravex.DalraVexResources

object AppFonts {

    val fontFamily = FontFamily(
        Font(DalraVexResources.siyuansongti_bold, FontWeight.Bold)
    )
}
