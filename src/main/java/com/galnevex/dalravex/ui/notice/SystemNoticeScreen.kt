/*
 * Shows a paged list of system notices for one session and opens a notice's link as a web page.
 * SystemNoticeScreen takes paging data from the view model for the sessionId and asks the model to
 * load that session once per id. It then draws a toolbar above a lazy list. Each loaded article
 * that is not flagged invalid goes to SystemNoticeItem, which reports the URL of a tapped link
 * back to the screen so it can open the page with the screen's context.
 */
package com.galnevex.dalravex.ui.notice

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import androidx.paging.compose.collectAsLazyPagingItems

import app.chat.config.AppColors
import app.deeplink.goToWebPage
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.Strings
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.pubsub.model.bean.content.Article
import com.galnevex.dalravex.ui.components.CommonPageToolBar
import com.galnevex.dalravex.ui.components.SystemBarIconColor
import com.galnevex.dalravex.utils.ClickHandler
import com.galnevex.dalravex.utils.formatRelativeTime

@Composable
fun SystemNoticeScreen(
    sessionId: String,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    controller: NavController = rememberNavController(),
    model: SystemNoticeViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // collectAsLazyPagingItems supplies itemCount and indexed access; reading an index below also
    // lets Paging fetch further pages as the user scrolls.
    val pageItems = model.getPagingData(sessionId).collectAsLazyPagingItems()
    // Keyed on sessionId, so loadData runs when the screen first appears and again only when the
    // id changes, not on every recomposition.
    LaunchedEffect(sessionId) {
        model.loadData(sessionId)
    }
    // Skipped in preview and inspection mode, so a preview never calls SystemBarIconColor.
    if (!LocalInspectionMode.current) {
        SystemBarIconColor(false)
    }
    // This screen reacts to no effects
    MviScreen(model, { }) { _, _ ->
        Column(
            modifier = modifier
                .fillMaxSize()
                .background(AppColors.pageBackground())
        ) {
            CommonPageToolBar(
                modifier = Modifier.background(AppColors.toolBarBackground()),
                title = stringResource(Strings.system_notice_title),
                onBackClick = onBackClick
            )
            LazyColumn(
                modifier = Modifier
                    .padding(horizontal = 12.dp, vertical = 14.dp)
                    .windowInsetsPadding(WindowInsets.navigationBars)
            ) {
                // A null entry, such as a page that is not loaded yet, draws nothing for that
                // index.
                items(pageItems.itemCount) { index ->
                    val article = pageItems[index] ?: return@items
                    // Invalid articles still take their index but render as a full-width Spacer
                    // with no height, so they leave no visible gap.
                    if (article.invalidData()) {
                        Spacer(modifier = Modifier.fillMaxWidth())
                        return@items
                    }
                    // The gap depends only on the index, so the first row sits directly on the
                    // list's 14dp vertical padding. If index 0 is invalid, index 1 still gets the
                    // 14dp top gap.
                    val modifier = if (index > 0) {
                        Modifier.padding(top = 14.dp)
                    } else {
                        Modifier
                    }
                    // The callback receives the link URL chosen in the item and opens it with the
                    // context captured from LocalContext.
                    SystemNoticeItem(modifier, article) { url ->
                        goToWebPage(context, url)
                    }
                }
            }
        }

    }
}

/**
 * Draws one notice as a white card with 10dp rounded corners. It shows the title, the publish time
 * formatted by formatRelativeTime, the body text and an optional link row aligned to the end.
 */
@Composable
fun SystemNoticeItem(modifier: Modifier = Modifier, article: Article, jumpAction: (String) -> Unit) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(10.dp))
            .padding(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = article.title,
            color = AppColors.textPrimary(),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = formatRelativeTime(article.publishTime),
            color = AppColors.textSecondary(),
            fontSize = 12.sp,
        )
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = article.content,
            color = AppColors.textSecondary(),
            fontSize = 12.sp,
        )
        // The link row appears only when a link exists and both its text and url are non-empty;
        // otherwise the card ends with the content text.
        article.link?.let { link ->
            if (link.text.isNotEmpty() && link.url.isNotEmpty()) {
                // Remembered inside the branch, so the source lives as long as the link row stays
                // in the composition. Passing it with a null indication gives the row no ripple on
                // press.
                val interactionSource = remember {
                    MutableInteractionSource()
                }
                Row(
                    modifier = Modifier
                        .align(Alignment.End)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = ClickHandler {
                                jumpAction(link.url)
                            }
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = link.text,
                        color = Color(0xFF555BFF),
                        fontSize = 14.sp,
                    )
                    Spacer(modifier = Modifier.width(2.dp))
                    // contentDescription is null because the link text beside the icon already
                    // carries the meaning.
                    Image(
                        painter = painterResource(AppResources.ic_system_notice_link),
                        contentDescription = null,
                        modifier = Modifier.size(9.dp),
                    )
                }
            }
        }

    }

}
