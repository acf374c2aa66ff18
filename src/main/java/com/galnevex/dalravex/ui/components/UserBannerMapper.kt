/*
 * Turns user banner records into a single banner list item for the discover feed. Each entry
 * copies its image and link URLs. The same tag, or an empty string when it is null, is put on
 * every entry and on the list itself.
 */
package com.galnevex.dalravex.ui.components

import com.galnevex.dalravex.data.model.BannerEntry
import com.galnevex.dalravex.data.model.DiscoverItem
import com.galnevex.dalravex.data.model.UserBannerInfo

object UserBannerMapper {
    fun toBannerModel(
        bannerList: List<UserBannerInfo>,
        id: String,
        tag: String? = null,
        aspectRatio: Float = 1.2253522f,
    ): DiscoverItem.BannerListItem {
        val entries = bannerList.map { banner ->
            BannerEntry(
                imageUrl = banner.bannerImageUrl,
                linkUrl = banner.bannerLinkUrl,
                roleName = tag.orEmpty(),
            )
        }
        // When the caller passes no aspectRatio, the default value becomes the item's image ratio.
        return DiscoverItem.BannerListItem(
            id = id,
            bannerItems = entries,
            roleName = tag.orEmpty(),
            imageRatio = aspectRatio,
        )
    }
}
