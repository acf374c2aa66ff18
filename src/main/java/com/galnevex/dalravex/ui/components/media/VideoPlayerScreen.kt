/*
 * Builds a scrolling screen with a top app bar whose back arrow invokes onBackClick, followed by
 * two headed video players stacked in a column. The URL list is remembered, so it is built once
 * when the screen enters composition rather than on every recomposition, and each player takes its
 * address from it by index. Both players share the same frame: full width, 220 dp tall and padded
 * horizontally, with spacers between and after them.
 */
package com.galnevex.dalravex.ui.components.media

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VideoPlayerScreen(
    onBackClick: () -> Unit
) {
    // Created and remembered here so the scroll offset survives recomposition.
    val scrollState = rememberScrollState()
    
    // Video URLs shown on this screen
    val videoUrls = remember {
        listOf(
            "http://vjs.zencdn.net/v/oceans.mp4",
            "http://vjs.zencdn.net/v/oceans.mp4"
        )
    }
    
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("视频播放") },
                navigationIcon = { BackNavigationButton(onBackClick).Content() }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = androidx.compose.ui.Alignment.Start
        ) {
            Text(
                text = "标准MP4视频",
                modifier = Modifier.padding(16.dp, 8.dp),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Bold
            )
            
            VideoPlayer(
                url = videoUrls[1],  // Use standard MP4 URL
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp)
                    .padding(horizontal = 16.dp)
            )
            
            Spacer(Modifier.height(24.dp))
            
            Text(
                text = "短MP4视频测试",
                modifier = Modifier.padding(16.dp, 8.dp),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Bold
            )
            
            // Only this player requests autoplay; the first one relies on VideoPlayer's default
            // for that parameter.
            VideoPlayer(
                url = videoUrls[0],  // Use short MP4 URL
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp)
                    .padding(horizontal = 16.dp),
                autoPlay = true
            )
            
            Spacer(Modifier.height(40.dp))
        }
    }
}
