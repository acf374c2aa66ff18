/*
 * Three composable overloads show an image from a URL through AsyncImage, using the shared loader
 * from ImageLoaderProvider. Each builds an ImageRequest from LocalContext with
 * addLastModifiedToFileCacheKey(true). They differ in what they forward: the first passes
 * placeholder and error painters, the second and third pass an onState callback, and the third
 * also sets crossfade. Modifier, scale (as contentScale) and contentDescription are passed through
 * unchanged.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import coil3.request.ImageRequest
import coil3.request.addLastModifiedToFileCacheKey
import coil3.request.crossfade
import com.galnevex.dalravex.utils.coil.ImageLoaderProvider

/**
 * 重载 1：支持 Painter 占位/失败图
 */
@Composable
fun CoilCacheAsyncImage(
    imageUrl: String,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Fit,
    placeholder: Painter? = null,
    error: Painter? = null,
    contentDescription: String? = null,
) {
    // The request is rebuilt on each recomposition, and including a file's last-modified time in
    // the cache key lets an edited local file get a new cache entry.
    val request = ImageRequest.Builder(LocalContext.current).data(imageUrl)
        .addLastModifiedToFileCacheKey(true).build()

    // When placeholder or error is null, nothing is drawn while loading or on failure.
    AsyncImage(
        model = request,
        contentDescription = contentDescription,
        imageLoader = ImageLoaderProvider.instance.imageLoader,
        modifier = modifier,
        placeholder = placeholder,
        error = error,
        contentScale = scale
    )
}

/**
 * 重载 2：支持 onState 状态回调
 */
@Composable
fun CoilCacheAsyncImage(
    imageUrl: String,
    modifier: Modifier = Modifier,
    onState: ((AsyncImagePainter.State) -> Unit)? = null,
    scale: ContentScale = ContentScale.Fit,
    contentDescription: String? = null
) {
    // The onState callback receives each painter state change, such as Loading then Success or
    // Error; null means no callback is made.
    AsyncImage(
        model = ImageRequest.Builder(LocalContext.current).data(imageUrl)
            .addLastModifiedToFileCacheKey(true).build(),
        contentDescription = contentDescription,
        imageLoader = ImageLoaderProvider.instance.imageLoader,
        modifier = modifier,
        onState = onState,
        contentScale = scale
    )
}

/**
 * 重载 3：支持 onState 状态回调，并带 enableCrossFade 开关
 */
@Composable
fun CoilCacheAsyncImage(
    imageUrl: String,
    modifier: Modifier = Modifier,
    onState: ((AsyncImagePainter.State) -> Unit)? = null,
    scale: ContentScale = ContentScale.Fit,
    contentDescription: String? = null,
    enableCrossFade: Boolean = true
) {
    // Unlike overload 2, this one passes the builder through crossfade with enableCrossFade before
    // addLastModifiedToFileCacheKey.
    AsyncImage(
        model = ImageRequest.Builder(LocalContext.current).data(imageUrl).crossfade(enableCrossFade)
            .addLastModifiedToFileCacheKey(true).build(),
        contentDescription = contentDescription,
        imageLoader = ImageLoaderProvider.instance.imageLoader,
        modifier = modifier,
        onState = onState,
        contentScale = scale
    )
}
