/*
 * Shows three pill-shaped options, Male, Female and Unknown, and marks one as selected when it
 * equals the caller's selectedGender. Taps go up through onSelectGenderChanged, and the caller
 * must pass the new value back before the border moves. Taps are ignored while isLocked returns
 * true or when they repeat the last reported gender.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.data.mapper.Gender

/**
 * 单个性别选择项
 *
 * 外观：背景色为白色的按钮，设计为圆角，其中包括图标及对应的标签文本，
 * 在选中状态下显示外边框
 */
@Composable
private fun GenderSelectItem(
    gender: Gender,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Remembered so the same source survives recomposition; clickable takes it here only so that
    // indication = null can remove the ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // The border comes before the background, so it is drawn over the white fill; 25dp corners
    // exceed half of the 40dp height, so the ends are fully rounded.
    Row(
        modifier = modifier
            .width(100.dp)
            .height(40.dp)
            .then(
                    if (selected) Modifier.border(
                            width = 2.dp,
                            color = Color(0xFF555BFF),
                            shape = RoundedCornerShape(25.dp)
                    )
                    else Modifier
            )
            .background(Color.White, RoundedCornerShape(25.dp))
            .padding(start = 8.dp, end = 12.dp)
            .clickable(indication = null, interactionSource = interactionSource) {
                onClick()
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(gender.fillIcon),
            contentDescription = gender.label,
            modifier = Modifier.size(22.dp)
        )
        // weight(1f) gives the label the width left after padding and icon, 100 - 8 - 12 - 22 =
        // 58dp, and the text is centered within it.
        Text(
            text = gender.label,
            modifier = Modifier
                    .weight(1f),
            style = TextStyle(
                color = Color(0xFF111111),
                fontSize = 14.sp
            ),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * 性别选择器
 *
 * @param selectedGender 当前选中的性别，需要外部传入，UI会根据状态更新
 * @param onSelectGenderChanged 性别选择变化的回调，点击某个选项时会被调用
 */
@Composable
fun GenderSelector(
    modifier: Modifier = Modifier,
    isLocked: () -> Boolean = { false },
    selectedGender: Gender = Gender.Unknown,
    onSelectGenderChanged: (Gender) -> Unit
) {
    // 记录最近一次回调的性别，避免重复回调
    var tempGender = selectedGender
    // tempGender is a plain local, not remembered, so each recomposition resets it to
    // selectedGender; the click lambdas below share it and update it between recompositions.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Example: with selectedGender = Male, tapping Male does nothing; tapping Female sets
        // tempGender to Female and reports it once, and another Female tap before recomposition is
        // dropped. isLocked is read on each tap.
        GenderSelectItem(
            gender = Gender.Male,
            selected = selectedGender == Gender.Male,
            onClick = {
                if (isLocked()) return@GenderSelectItem
                if (tempGender != Gender.Male) {
                    // Updated before the callback, so a repeat tap within the same composition is
                    // already filtered.
                    tempGender = Gender.Male
                    onSelectGenderChanged(Gender.Male)
                }
            },
        )
        GenderSelectItem(
            gender = Gender.Female,
            selected = selectedGender == Gender.Female,
            onClick = {
                if (isLocked()) return@GenderSelectItem
                if (tempGender != Gender.Female) {
                    tempGender = Gender.Female
                    onSelectGenderChanged(Gender.Female)
                }
            },
        )
        // Unknown is the default selection, so with the defaults a tap here is filtered out until
        // another option has been chosen.
        GenderSelectItem(
            gender = Gender.Unknown,
            selected = selectedGender == Gender.Unknown,
            onClick = {
                if (isLocked()) return@GenderSelectItem
                if (tempGender != Gender.Unknown) {
                    tempGender = Gender.Unknown
                    onSelectGenderChanged(Gender.Unknown)
                }
            },
        )
    }
}

/**
 * 性别选择器预览
 */
@Preview(showBackground = true, backgroundColor = 0xFFF4F4F4)
@Composable
fun PreviewGenderSelector() {
    // The trailing lambda is onSelectGenderChanged; the defaults leave the selector unlocked with
    // Unknown selected.
    GenderSelector { }
}

/**
 * 性别选择的单个项目的Preview
 */
@Preview(showBackground = true, backgroundColor = 0xFFF4F4F4)
@Composable
fun PreviewSelectItem() {
    GenderSelectItem(
        gender = Gender.Male,
        selected = true,
        onClick = {}
    )
}
