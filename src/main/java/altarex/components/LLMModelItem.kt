/*
 * Draws one tappable card for a language model: its name, a description and a cost row with a coin
 * icon, over a vertical gradient. The caller owns the selection state: it passes `selected` in and
 * gets taps back through `onClick`, so a tap only changes the card once the caller recomposes it
 * with a new value. Being selected thickens the border, changes its colour and adds a corner badge
 * stacked over the content. A preview at the end renders one selected card and one unselected
 * card.
 */
package altarex.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.chat.config.AppColors
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.Strings
import com.galnevex.dalravex.data.model.LLMModel
import com.galnevex.dalravex.utils.ClickAction

/**
 * Keeps no state of its own. The caller's `modifier` is applied to the outer Box before
 * `fillMaxWidth`, so any size or padding the caller passes takes effect ahead of the card's own
 * width rule.
 */
@Composable
fun LLMModelItem(
    model: LLMModel,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The border, the gradient background and the badge all use this radius, so changing it keeps
    // their corners aligned.
    val cornerRadius = 10.dp
    // Serves both as the top and bottom spacer height and as the horizontal inset of the name and
    // description text.
    val padding = 12.dp
    val spacing = 10.dp

    // The border is built here and added after the background with `then`, so it is drawn over the
    // gradient edge. A selected card gets 2.dp and an unselected card gets 1.dp.
    val containerModifier = if (selected) {
        Modifier
            .border(
                width = 2.dp,
                color = Color(0xFF555BFF),
                shape = RoundedCornerShape(cornerRadius)
            )
    } else {
        Modifier
            .border(
                width = 1.dp,
                color = Color(0xFF9EC2EF),
                shape = RoundedCornerShape(cornerRadius)
            )
    }

    // The outer Box exists so the badge can be stacked over the card. Passing `indication = null`
    // turns off the ripple on tap, and `remember` keeps one interaction source across
    // recompositions.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = ClickAction { onClick() }
            )
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            AppColors.gradientStart(),
                            AppColors.gradientEnd()
                        )
                    ),
                    shape = RoundedCornerShape(cornerRadius)
                )
                .then(containerModifier)
        ) {
            Column(modifier = Modifier.fillMaxWidth()) {
                Spacer(Modifier.height(padding))

                // The name is held to one line with an ellipsis, while the description below has
                // no line limit, so a long description makes the card taller.
                Text(
                    text = model.name,
                    style = TextStyle(
                        color = Color(0xFF111111),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                    ),
                    modifier = Modifier.padding(horizontal = padding),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                Spacer(Modifier.height(spacing))

                Text(
                    text = model.desc,
                    style = TextStyle(
                        color = Color(0xFF333333),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal
                    ),
                    modifier = Modifier.padding(horizontal = padding)
                )

                Spacer(Modifier.height(spacing))

                // Inside the Column, `align(Alignment.End)` pushes the cost row to the right edge.
                // Its end inset is 8.dp rather than the 12.dp used for the text.
                Row(
                    modifier = Modifier
                        .align(alignment = Alignment.End)
                        .padding(end = 8.dp)
                        .wrapContentWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {

                    Text(
                        text = stringResource(Strings.chat_llm_model_cost_title),
                        style = TextStyle(
                            color = Color(0xFF333333),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal
                        )
                    )

                    Spacer(Modifier.width(3.dp))

                    // `money` is shown through `toString()`. Its colour value is the same one used
                    // for the selected border.
                    Text(
                        text = model.money.toString(),
                        style = TextStyle(
                            color = Color(0xFF555BFF),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeightStyle = LineHeightStyle(
                                alignment = LineHeightStyle.Alignment.Center,
                                trim = LineHeightStyle.Trim.Both
                            )
                        )
                    )

                    // A 2.dp gap separates the amount from the coin icon, and a 3.dp gap before it
                    // separates the amount from the title.
                    Spacer(Modifier.width(2.dp))

                    // The coin icon gets a localized content description, so screen readers can
                    // read it.
                    Image(
                        painter = painterResource(AppResources.ic_common_shell_coin),
                        contentDescription = stringResource(Strings.shell_coin),
                        modifier = Modifier.size(22.dp)
                    )
                }

                // Matches the top spacer, so the content has equal space above and below.
                Spacer(Modifier.height(padding))
            }
        }

        // Badge in the top-end corner marking the model currently in use
        if (selected) {
            // This Box is declared after the inner Box, so it is drawn on top of the inner Box and
            // its border. Its shape arguments run topStart, topEnd, bottomEnd, bottomStart, so (0,
            // r, 0, r) rounds the top-end corner to follow the card and rounds the bottom-start
            // corner.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .background(
                        brush = Brush.horizontalGradient(
                            colors = listOf(Color(0xFF7368FF), Color(0xFF4488FF))
                        ),
                        shape = RoundedCornerShape(0.dp, cornerRadius, 0.dp, cornerRadius)
                    )
                    .padding(start = 12.dp, top = 3.dp, end = 12.dp, bottom = 3.dp)
            ) {
                Text(
                    text = stringResource(Strings.chat_llm_model_current_use),
                    style = TextStyle(
                        color = Color(0xFFFFFFFF),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium
                    )
                )
            }
        }
    }
}

/**
 * The light background colour lets the gradient and the border stand out in the preview.
 */
@Preview(showBackground = true, backgroundColor = 0xFFF4F4F4)
@Composable
fun PreviewLLMModelItem() {
    // The two sample models differ only in name and share the same description and cost.
    val model1 = LLMModel(
        name = "DeepSeek R1 模型",
        desc = "这里是一段关于此模型的特点的介绍，具体文案内容是从后台读取的，支持在后台进行模型类型和内容的配置",
        money = "40",
    )
    val model2 = LLMModel(
        name = "豆包 v123xxxx 模型",
        desc = "这里是一段关于此模型的特点的介绍，具体文案内容是从后台读取的，支持在后台进行模型类型和内容的配置",
        money = "40",
    )

    // `spacedBy(20.dp)` puts a gap between the two cards so the selected badge and the thicker
    // border can be compared.
    Column(
        modifier = Modifier.padding(vertical = 20.dp, horizontal = 12.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // This card is selected, so it shows the badge and the 2.dp border.
        LLMModelItem(
            model = model1,
            selected = true,
            onClick = {}
        )

        // This card is unselected, so it has no badge and shows the thinner 1.dp border.
        LLMModelItem(
            model = model2,
            selected = false,
            onClick = {}
        )
    }
}
