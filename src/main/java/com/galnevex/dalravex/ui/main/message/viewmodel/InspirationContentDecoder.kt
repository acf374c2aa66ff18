/*
 * Parses a JSON string into InspirationSignalContent with the imported json instance; malformed or
 * mismatched input throws to the caller.
 */
package com.galnevex.dalravex.ui.main.message.viewmodel

import com.galnevex.dalravex.pubsub.model.bean.content.InspirationSignalContent
import kotlinx.serialization.decodeFromString
import app.ids.json

internal suspend fun ChatViewModel.decodeInspirationContent(content: String): InspirationSignalContent {
    return json.decodeFromString(content)
}
