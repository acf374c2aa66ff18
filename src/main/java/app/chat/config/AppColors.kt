/*
 * Maps every colour name the screens use onto a small private palette. One palette entry may back
 * many public names, so changing it recolours all of them. Both properties and functions are
 * provided. Some names differ only in form yet return different colours, so check the body rather
 * than the name before reusing one.
 */
package app.chat.config

import androidx.compose.ui.graphics.Color

/**
 * 应用统一配色。调用方有属性与函数两种写法，同名的属性和函数返回同一颜色。
 * 登录、发现、我的、聊天是深色页面（文字用白色系），设置、资料、记忆、贝壳等是浅色页面（文字用深色系）。
 */
object AppColors {
    /**
     * Private palette; the public members below point either at these entries or at literals
     * written inline.
     */
    private val Text = Color(0xFF333333)
    private val TextGrey = Color(0xFF666666)
    private val TextLight = Color(0xFF999999)
    private val Accent = Color(0xFF555BFF)
    private val Purple = Color(0xFF7368FF)
    private val Blue = Color(0xFF4488FF)
    private val Red = Color(0xFFFF4B4B)
    private val Line = Color(0xFFEFEFEF)
    private val Page = Color(0xFFF9F9F9)
    private val Field = Color(0xFFF5F5F5)
    private val Scrim = Color(0x80000000)
    private val Dark = Color(0xFF1D1D1D)
    private val WhiteHigh = Color(0xCCFFFFFF)
    private val WhiteLow = Color(0x99FFFFFF)

    // 文字
    val textPrimary = Text
    /**
     * Returns the property, so changing the property also changes the function.
     */
    fun textPrimary() = textPrimary
    val textSecondary = TextLight
    fun textSecondary() = textSecondary
    val textTitle = Text
    val titleColor = Color.White
    fun titleColor() = titleColor
    val subtitleColor = WhiteLow
    fun subtitleColor() = subtitleColor
    val inputTextColor = Color.White
    val tagText = TextGrey
    val markdownText = Color.White
    val markdownBold = Color.White
    val markdownQuote = WhiteLow
    val AuthorInfoColor = WhiteLow
    val TagTextColor = WhiteHigh
    val PrivateTagColor = Red
    val time = TextLight
    fun primaryText() = Text
    fun secondaryText() = TextLight
    fun secondaryTextColor() = TextLight
    /**
     * Returns White for dark pages, while primaryText gives the dark Text entry for light ones.
     */
    fun getPrimaryTextColor() = Color.White
    fun getSecondaryTextColor() = WhiteLow
    fun titleText() = Color.White
    fun titleTextColor() = Text
    fun textColor() = Text
    fun bodyText() = TextGrey
    fun contentTextColor() = TextGrey
    fun labelColor() = Text
    fun descriptionTextColor() = WhiteHigh
    fun lightTextColor() = TextLight
    fun hintColor() = TextLight
    fun hintTextColor() = TextLight
    fun promptText() = TextGrey
    fun tipText() = TextLight
    fun rightTextColor() = TextGrey
    fun authorColor() = WhiteLow
    fun authorTextColor() = TextLight
    fun tagTextColor() = WhiteHigh
    /**
     * One of the few text colours written as an inline literal rather than taken from the palette.
     */
    fun topTitleColor() = Color(0xFFFFE3A3)
    fun privateTextColor() = Red
    fun errorText() = Red
    fun errorTextColor() = Red
    fun cancelColor() = TextLight
    fun linkColor() = Accent
    fun accentColor() = Accent
    fun accentTextColor() = Accent
    fun disabledColor() = TextLight

    // 主题色
    val primary = Accent
    val secondary = Blue
    /**
     * Returns White, not the Accent that the primary property holds; a function and a property
     * with similar names are not interchangeable.
     */
    fun primaryColor() = Color.White
    fun secondaryColor() = WhiteLow
    fun lightPrimary() = Accent
    fun lightSecondary() = Blue
    fun lightTertiary() = Purple
    fun darkPrimary() = Purple
    fun darkSecondary() = Blue
    fun darkTertiary() = Accent
    fun gradientStart() = Purple
    fun gradientEnd() = Blue
    fun bubbleStart() = Purple
    fun bubbleEnd() = Blue
    /**
     * This is an inline literal, not the Dark palette entry, so editing Dark leaves it unchanged.
     */
    fun aiBubble() = Color(0xCC1D1D1D)
    fun cursorColor() = Accent
    fun indicatorColor() = Color(0x33FFFFFF)
    fun topBadgeColor() = Color(0xFFFFB74B)
    fun bottomBadgeColor() = Color(0x66000000)

    // 背景、边框
    val background = Page
    val cardBackground = Color(0x1AFFFFFF)
    fun cardBackground() = cardBackground
    val inputFieldColor = Color(0x1AFFFFFF)
    val disabledButtonColor = Color(0x4DFFFFFF)
    val MaskColor = Scrim
    fun maskColor() = MaskColor
    /**
     * Returns Scrim, not Page; the background property and pageBackground give Page.
     */
    fun backgroundColor() = Scrim
    fun pageBackground() = Page
    fun surfaceBackground() = Color.White
    fun toolBarBackground() = Color.White
    fun sheetBackground() = Color.White
    fun drawerBackground() = Dark
    fun buttonBackground() = Color(0xE6FFFFFF)
    fun inputBorder() = Line
    // 青少年模式密码框的格子底色：半透明深色，白色数字在模糊背景上仍清楚
    fun inputContainer() = Color(0x40000000)
    fun tagBackground() = Color(0x33FFFFFF)
    fun tagBackgroundColor() = Color(0x1AFFFFFF)
    fun dividerColor() = Line
    fun borderColor() = Line
    /**
     * Both colours are literals written inline, so changing Page does not affect them.
     */
    fun navBarTop() = Color(0xCCF8F8F8)
    fun navBarBottom() = Color(0xF2F8F8F8)
}
