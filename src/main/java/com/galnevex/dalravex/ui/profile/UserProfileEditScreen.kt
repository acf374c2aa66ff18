/*
 * Renders the profile editor, seeds its view model once with the nickname, gender and avatar
 * passed in, and then draws everything from the view model's state. User actions become intents
 * sent through the callback that MviScreen supplies: nickname and gender edits, a picked image,
 * and save. The view model answers with new state, which redraws ProfileEditContent, or with
 * one-off effects. A ShowToast effect shows a short toast, and Done leaves the screen through the
 * same onBackClick that the toolbar uses. ProfileEditContent holds no state of its own, so every
 * visible change has to go through the view model.
 */
package com.galnevex.dalravex.ui.profile

import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.chat.config.AppColors
import app.data.mapper.Gender
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.data.model.AvatarSource
import com.galnevex.dalravex.ui.components.CommonInputField
import com.galnevex.dalravex.ui.components.CommonPageToolBar
import com.galnevex.dalravex.ui.components.CommonPageTopFadeMask
import com.galnevex.dalravex.ui.components.GenderSelector
import com.galnevex.dalravex.ui.components.RoundAvatar
import com.galnevex.dalravex.ui.components.RoundAvatarBorder
import com.galnevex.dalravex.ui.components.SystemBarIconColor
import com.galnevex.dalravex.utils.ImagePicker
import com.galnevex.dalravex.utils.rememberImagePicker

/**
 * The nickname, avatar and gender parameters are only initial values for the draft. Later edits
 * live in the view model, and the default Hilt instance is the one that is scoped to this
 * navigation entry.
 */
@Composable
internal fun UserProfileEditScreen(
    nickname: String,
    avatar: String,
    gender: Gender,
    onBackClick: () -> Unit,
    model: UserProfileEditViewModel = hiltViewModel(),
) {
    // Seed the editor with the profile handed in by the caller
    LaunchedEffect(Unit) {
        // Because the key is Unit, this runs once when the screen enters composition. If the
        // caller recomposes with different arguments, the draft is not seeded again. It also runs
        // after the first frame, so that frame shows whatever state the model held before seeding.
        model.setProfileDraft(nickname, gender, avatar)
    }
    // This is skipped in preview or inspection mode, so that tooling renders without touching the
    // system bars.
    if (!LocalInspectionMode.current) {
        SystemBarIconColor(false)
    }
    // The context is read here, during composition, because the onEffect handler below is a plain
    // lambda and cannot read a CompositionLocal itself.
    val context = LocalContext.current
    MviScreen(
        viewModel = model,
        onEffect = { effect ->
            when (effect) {
                is ProfileEditEffect.ShowToast ->
                    Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
                // Saving ends the editor by calling the same back callback that the toolbar uses.
                ProfileEditEffect.Done -> onBackClick()
            }
        }
    ) { state, sendIntent ->
        val imagePicker = rememberImagePicker { uri: Uri? ->
            uri?.let { sendIntent(ProfileEditIntent.ChangeAvatar(it.toString())) }
        }
        // All edits are routed back as intents, so the fields show the model's values and not
        // local input state.
        ProfileEditContent(
            state = state,
            picker = imagePicker,
            onBackClick = onBackClick,
            onNicknameChange = { sendIntent(ProfileEditIntent.ChangeNickname(it)) },
            onGenderChange = { sendIntent(ProfileEditIntent.ChangeGender(it)) },
            onSaveClick = { sendIntent(ProfileEditIntent.SaveProfile) },
        )
    }
}

@Composable
private fun ProfileEditContent(
    state: ProfileEditState,
    picker: ImagePicker,
    onBackClick: () -> Unit,
    onNicknameChange: (String) -> Unit,
    onGenderChange: (Gender) -> Unit,
    onSaveClick: () -> Unit,
) {
    // The blurred background is cropped so that it fills the whole screen at any aspect ratio.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .paint(painterResource(AppResources.bg_common_blur), contentScale = ContentScale.Crop),
        contentAlignment = Alignment.TopStart
    ) {
        // Box draws its children in order, so the fade mask sits under the toolbar and the form
        // that follow it.
        CommonPageTopFadeMask()

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The toolbar sits outside the scrolling column, so it stays fixed while the form
            // scrolls beneath it.
            CommonPageToolBar(
                title = "修改资料",
                onBackClick = onBackClick,
            )

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {

                // The avatar and the camera icon are both aligned bottom-centre here. Because the
                // avatar box is padded 10dp from the bottom, the icon overlaps the avatar's lower
                // edge.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    // A null indication means a tap opens the picker with no ripple. The
                    // interaction source is remembered so it survives recomposition.
                    Box(
                        modifier = Modifier
                            .padding(bottom = 10.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = { picker.openAvatarPicker() },
                            ),
                        contentAlignment = Alignment.BottomCenter,
                    ) {
                        // The avatar is always drawn at 90dp with a 2dp white border, and its URL
                        // comes straight from state.avatar.
                        RoundAvatar(
                            source = AvatarSource.Network(state.avatar),
                            modifier = Modifier.size(90.dp),
                            border = RoundAvatarBorder(
                                width = 2.dp,
                                color = Color(0xffFFFFFF),
                            ),
                        )
                        // While an upload is in progress, a 90dp circle at 30% black is drawn over
                        // the avatar with a 30dp white spinner at its centre. This matches the
                        // avatar's size, so the overlay covers it exactly.
                        if (state.isUploading) {
                            Box(
                                modifier = Modifier.size(90.dp).background(
                                    Color.Black.copy(alpha = 0.3f),
                                    CircleShape
                                ),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(30.dp),
                                    color = Color.White
                                )
                            }
                        }
                    }
                    // The icon is declared after the avatar box, so it is drawn on top of the
                    // avatar.
                    Image(
                        painter = painterResource(AppResources.ic_common_camera),
                        contentDescription = "相机"
                    )
                }

                Spacer(modifier = Modifier.height(50.dp))

                Text(
                    text = "昵称",
                    style = TextStyle(
                        color = AppColors.labelColor(),
                        fontSize = 14.sp,
                    ),
                )

                Spacer(modifier = Modifier.height(12.dp))
                // The length limit comes from state, so the view model decides the maximum
                // nickname length. The focus requester is remembered so the field keeps the same
                // instance across recompositions.
                CommonInputField(
                    value = state.nickname,
                    onTextChange = onNicknameChange,
                    hint = "请输入您的个人昵称",
                    singleLine = true,
                    maxLength = state.maxNicknameLength,
                    backgroundColor = Color(0xCCFFFFFF),
                    focusRequester = remember { FocusRequester() },
                )

                Spacer(modifier = Modifier.height(28.dp))

                Text(
                    text = "性别",
                    style = TextStyle(
                        color = AppColors.labelColor(),
                        fontSize = 14.sp,
                    ),
                )

                Spacer(modifier = Modifier.height(16.dp))

                // The selected gender is shown only from state. Each tap sends ChangeGender, and
                // the highlight moves once the state updates.
                GenderSelector(
                    selectedGender = state.gender,
                    onSelectGenderChanged = onGenderChange,
                )

                // This 60dp gap separates the form fields from the save button.
                Spacer(modifier = Modifier.height(60.dp))

                // A 24dp corner radius on a 48dp-high box gives a pill with fully round ends. The
                // clip comes before the background, so the gradient follows the rounded shape.
                // Every tap sends SaveProfile, and the view model decides what happens next.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    Color(0xFF7368FF),
                                    Color(0xFF4488FF),
                                )
                            )
                        )
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = onSaveClick,
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The white label is centred on the gradient by the box's centre alignment.
                    Text(
                        text = "保存",
                        style = TextStyle(
                            color = Color.White,
                            fontSize = 16.sp,
                        ),
                    )
                }
            }
        }
    }
}
