/*
 * Gives the ChatState list element types their own names while reusing existing classes, so no
 * conversion code is needed between them.
 */
package app.chat.intent

import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.ui.main.message.components.ChatMoreItemType

// ChatState 列表元素的类型名，指向已有的同义类
typealias ChatMessageData = ChatMessage
typealias ChatRecommendPromptComponent = String
typealias ChatMoreMenuId = ChatMoreItemType
