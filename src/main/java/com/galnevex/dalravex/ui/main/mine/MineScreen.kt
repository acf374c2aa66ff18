package com.galnevex.dalravex.ui.main.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.data.model.UserBannerInfo
import com.galnevex.dalravex.data.model.UserInfo
import com.galnevex.dalravex.ui.components.UserBannerMapper
import com.galnevex.dalravex.ui.components.CoilCacheAsyncImage
import com.galnevex.dalravex.ui.main.discover.components.CarouselItem

/**
 * 个人中心顶部背景及浮动内容（用户信息、功能卡片）
 */
@Composable
private fun MineBackgroundHeaderWithFloatingContent(
    backgroundUrl: String?,
    userInfo: UserInfo?,
    onLoginClick: () -> Unit,
    isLoggedIn: Boolean,
    onRechargeClick: () -> Unit,
    onSignClick: () -> Unit,
    isSigned: Boolean = false
) {
    // Box children are drawn in order, so the profile and cards declared after the 300dp header
    // sit on top of it.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .height(300.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // A null URL becomes an empty string, and the default avatar is passed both as
            // placeholder and as error image, so the header shows that drawable when no background
            // is available.
            CoilCacheAsyncImage(
                backgroundUrl ?: "",
                Modifier.fillMaxSize(),
                ContentScale.Crop,
                painterResource(AppResources.ic_mine_default_avatar),
                painterResource(AppResources.ic_mine_default_avatar),
                "用户头像背景"
            )

            /*
             * 半透明遮罩层
             * 在背景图上添加半透明深色遮罩，降低图片亮度
             */
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0x80111111)) // 深色半透明遮罩（约50%透明度）
            )

            /*
             * 底部渐变遮罩
             * 在背景图底部添加从透明到深色的渐变遮罩
             */
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(75.dp)
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent, // 顶部透明
                                Color(0xFF23214A)  // 底部深色（不透明）
                            )
                        )
                    )
            )
        }
        // The 150dp offset places the profile over the lower half of the 300dp header.
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .fillMaxWidth()
                .padding(top = 150.dp)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            MineUserProfile(
                userInfo,
                onLoginClick,
                isSigned
            )
        }
        // Cards and balance are shown only when both flags are false.
        if (!isLoggedIn && !isSigned) {
            // A missing user gives an empty balance text, not null.
            val balanceText = userInfo?.balance ?: ""

            // At 280dp the cards start 20dp above the header's bottom edge, inside the 75dp
            // gradient band, and can extend below the header.
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .fillMaxWidth()
                    .padding(top = 280.dp)
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                MineFunctionCards(
                    balanceText,
                    onRechargeClick,
                    onSignClick
                )
            }
        }
    }
}

/**
 * 个人中心轮播组件
 *
 * 作用：显示个人中心轮播图
 * 功能：
 * - 显示 banner 列表
 *
 * @param banners 轮播图列表
 */
@Composable
private fun MineBannerCarousel(banners: List<UserBannerInfo>?) {
    // 如果没有 banner，不显示 Banner 组件
    if (!banners.isNullOrEmpty()) {
        // The clip rounds the carousel's corners to 12dp.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            // Here banners is non-null and non-empty, because of the check above.
            CarouselItem(UserBannerMapper.toBannerModel(
                banners = banners,
                targetType = "user_banner",
                bannerRatio = 4.957143f
            ))
        }
    }
}
