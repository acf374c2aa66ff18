/*
 * Holds an article message with an optional link, defaulting each article field so payloads
 * missing fields still deserialize.
 */
package com.galnevex.dalravex.pubsub.model.bean.content

import androidx.annotation.Keep as KeepAnnotation
import kotlinx.serialization.Serializable

@Serializable
@KeepAnnotation
data class Article(
    val title: String = "",
    val publishTime: Long = 0,
    val content: String = "",
    val link: ArticleLink? = null
) {
    companion object {
        const val MESSAGE_NAME = "Article"
    }

    /**
     * Invalid only when both title and content are blank; either one alone is enough.
     */
    fun invalidData() = title.isBlank() && content.isBlank()

    @Serializable
    @KeepAnnotation
    data class ArticleLink(val url: String, val text: String)
}
