/*
 * Shows and edits a character's identity (a name, a gender and a free-text description) and saves
 * it back to the previous screen. The character id is handed to the view model once per id, and
 * the view model's state drives a loading spinner or the form, whose edits go back as intents
 * through MviScreen. A SaveSucceeded effect writes the saved values into the previous back stack
 * entry and then leaves the screen. Keyboard visibility, inset and the two focus flags are shared
 * state: they size the space below the form, trigger an auto-scroll, lock scrolling and turn some
 * taps into focus clearing.
 */
package com.galnevex.dalravex.ui.identity

import android.widget.Toast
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galnevex.dalravex.R
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.ui.components.CommonInputField
import com.galnevex.dalravex.ui.components.CommonPageToolBar
import com.galnevex.dalravex.ui.components.GenderSelector
import com.galnevex.dalravex.ui.components.KeyboardStateEffect
import com.galnevex.dalravex.ui.components.SystemBarIconColor
import app.data.mapper.Gender
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Composable for the identity form of the character with the given id; onBackClick is used both by
 * the toolbar and after a successful save, and controller must be the one whose back stack holds
 * the screen that reads the results.
 */
@Composable
fun IdentitySettingScreen(
    characterId: Long,
    onBackClick: () -> Unit,
    controller: NavController = rememberNavController(),
    model: IdentitySettingViewModel = if (LocalInspectionMode.current) {
        // Previews and layout inspection get a plain view model, because the Hilt graph is only
        // used when the screen is not in inspection mode.
        viewModel()
    } else {
        hiltViewModel()
    },
) {
    val context = LocalContext.current
    val nameFocusRequester = remember { FocusRequester() }
    // Set by the name field's onFocusChange and read by the scroll lock, the gender selector lock
    // and the save button.
    var nameInputFocused by remember { mutableStateOf(false) }
    val descFocusRequester = remember { FocusRequester() }
    var descInputFocused by remember { mutableStateOf(false) }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Height of the on-screen keyboard as reported by KeyboardStateEffect; it is zero until the
    // first report.
    var imeVisibleInset by remember { mutableStateOf(0.dp) }
    var keyboardVisible by remember { mutableStateOf(false) }
    // Height of the block that holds the save button, whose fixed content is 32 + 44 + 20 = 96 dp,
    // so 96 dp is the resting size that the effects below grow and reset.
    var extraBottomSpace by remember { mutableStateOf(96.dp) }
    val scrollState = rememberScrollState()

    // Drops focus from both fields and hides the keyboard; every tap on empty space, the toolbar,
    // a locked gender selector or a save button tapped while editing goes through here.
    fun clearFocusAndHideKeyboard() {
        nameFocusRequester.freeFocus()
        descFocusRequester.freeFocus()
        focusManager.clearFocus()
        keyboardController?.hide()
    }

    // Only updates the two keyboard states; the effect below reacts to their changes.
    KeyboardStateEffect(
        imeInsetChanged = { imeVisibleInset = it },
        keyboardVisibilityChanged = { keyboardVisible = it },
    )

    // Keyed on the id so the view model is told again whenever a different character is shown.
    LaunchedEffect(characterId) {
        model.setCharacterId(characterId)
    }

    // Margin kept between the keyboard top and the end of the scrolled content.
    val keyboardGap = 32.dp

    // Grows the bottom space while the description field is edited so it stays above the keyboard.
    LaunchedEffect(Unit) {
        // Emits whenever any of the three states changes, and collectLatest handles only the
        // newest value; for example, with the keyboard shown at a 300 dp inset and the description
        // focused, bottomGap is 332 dp, which replaces 96 dp. A later smaller inset such as 280 dp
        // leaves 332 dp in place because the space only grows, and losing focus or hiding the
        // keyboard resets it to 96 dp.
        snapshotFlow {
            Triple(keyboardVisible, imeVisibleInset, descInputFocused)
        }.collectLatest { (keyboardShown, imeInset, descFocused) ->
            if (keyboardShown && descFocused) {
                val bottomGap = imeInset + keyboardGap
                if (extraBottomSpace < bottomGap) {
                    extraBottomSpace = bottomGap
                }
            } else {
                extraBottomSpace = 96.dp
            }
        }
    }

    // Runs each time the bottom space changes, and only scrolls when it has grown past the resting
    // 96 dp during description editing, so the enlarged space is scrolled into view and the field
    // sits above the keyboard.
    LaunchedEffect(extraBottomSpace) {
        if (keyboardVisible && descInputFocused && extraBottomSpace > 96.dp) {
            scrollState.scrollTo(scrollState.maxValue)
        }
    }

    // Skipped in previews, where there is no window whose system bars could be tinted.
    if (!LocalInspectionMode.current) {
        SystemBarIconColor(dark = false)
    }

    MviScreen(
        viewModel = model,
        onEffect = { effect ->
            when (effect) {
                is IdentitySettingEffect.ShowToast -> {
                    // Short toast in the composition's context with the message carried by the
                    // effect.
                    Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
                }

                is IdentitySettingEffect.SaveSucceeded -> {
                    // The three values are written under fixed keys before leaving. A reader of
                    // this handle must use the same key strings. Gender is stored after mapping
                    // through Gender.toCode.
                    controller.previousBackStackEntry?.savedStateHandle?.set("identity_name", effect.name)
                    // If there is no previous entry, each safe call skips its write and the screen
                    // still closes below.
                    controller.previousBackStackEntry?.savedStateHandle?.set(
                        "identity_gender_value",
                        Gender.toCode(effect.gender),
                    )
                    controller.previousBackStackEntry?.savedStateHandle?.set("identity_desc", effect.desc)
                    // Called after all three writes so the previous screen finds the values once
                    // it is shown again.
                    onBackClick()
                }
            }
        },
    ) { state, sendIntent ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .paint(
                    painterResource(R.drawable.bg_common_blur),
                    contentScale = ContentScale.Crop,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The toolbar takes a ripple-free click that only clears focus, so a tap on its empty
            // area closes the keyboard.
            CommonPageToolBar(
                title = stringResource(R.string.my_role_setting_title),
                onBackClick = onBackClick,
                modifier = Modifier
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) { clearFocusAndHideKeyboard() },
            )

            // While loading, the spinner fills the rest of the screen in place of the whole form.
            if (state.isLoading) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(color = Color(0xFF555BFF))
                }
            } else {
                // User scrolling is off while either field has focus; the programmatic scrollTo
                // above still moves the content.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(scrollState, enabled = !nameInputFocused && !descInputFocused)
                        .padding(horizontal = 16.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        ) { clearFocusAndHideKeyboard() },
                ) {
                    // Form layout from top to bottom: hint, name, gender, description, save block.
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = stringResource(R.string.my_role_setting_hint),
                        style = TextStyle(
                            color = Color(0xFF666666),
                            fontSize = 12.sp,
                            lineHeight = 1.4.em,
                        ),
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                    Text(
                        text = stringResource(R.string.my_role_setting_name_title),
                        style = TextStyle(
                            color = Color(0xFF333333),
                            fontSize = 14.sp,
                        ),
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // The name is limited to 24 characters, and the keyboard's Next action moves
                    // focus to the description field.
                    CommonInputField(
                        value = state.name,
                        hint = stringResource(R.string.my_role_setting_name_hint),
                        onTextChange = { sendIntent(IdentitySettingIntent.NameChanged(it)) },
                        maxLength = 24,
                        cornerRadius = 16.dp,
                        backgroundColor = Color(0xCCFFFFFF),
                        focusRequester = nameFocusRequester,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                        keyboardActions = KeyboardActions(
                            onNext = {
                                nameFocusRequester.freeFocus()
                                descFocusRequester.requestFocus()
                            },
                        ),
                        onFocusChange = { nameInputFocused = it },
                        // Consumes taps so they don't reach the column's focus-clearing click.
                        modifier = Modifier
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                            ) {},
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                    Text(
                        text = stringResource(R.string.my_role_setting_gender_title),
                        style = TextStyle(
                            color = Color(0xFF333333),
                            fontSize = 14.sp,
                        ),
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // The selector asks isLocked before it changes anything; while a field has
                    // focus, this returns true after closing the keyboard, so the first tap only
                    // ends editing.
                    GenderSelector(
                        isLocked = {
                            // A tap while an input is focused only clears the focus.
                            val inputFocused = nameInputFocused || descInputFocused
                            if (inputFocused) {
                                clearFocusAndHideKeyboard()
                            }
                            inputFocused
                        },
                        selectedGender = state.gender,
                        onSelectGenderChanged = { sendIntent(IdentitySettingIntent.GenderChanged(it)) },
                    )
                    // Section spacing matches the 20 dp used between the other fields.
                    Spacer(modifier = Modifier.height(20.dp))
                    Text(
                        text = stringResource(R.string.my_role_setting_other_title),
                        style = TextStyle(
                            color = Color(0xFF333333),
                            fontSize = 14.sp,
                        ),
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // The description is multiline and limited to 300 characters; it sets no IME
                    // action, so focus leaves it only through taps.
                    CommonInputField(
                        value = state.desc,
                        hint = stringResource(R.string.my_role_setting_other_hint),
                        onTextChange = { sendIntent(IdentitySettingIntent.DescChanged(it)) },
                        maxLength = 300,
                        singleLine = false,
                        cornerRadius = 16.dp,
                        backgroundColor = Color(0xCCFFFFFF),
                        focusRequester = descFocusRequester,
                        onFocusChange = { descInputFocused = it },
                        // Consumes taps so they don't reach the column's focus-clearing click.
                        modifier = Modifier
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                            ) {},
                    )
                    // This height is extraBottomSpace, so growing it pushes empty space below the
                    // button and keeps the description above the keyboard.
                    Column(modifier = Modifier.height(extraBottomSpace)) {
                        Spacer(modifier = Modifier.height(32.dp))
                        // Remembered so the guard survives recomposition; getAndSet(false) lets
                        // through only the first tap until it is set back.
                        val saveClickEnabled = remember { AtomicBoolean(true) }
                        // Scope for the timer that clears the tap guard, remembered so each
                        // composition reuses the same one.
                        val saveClickScope = remember { CoroutineScope(Dispatchers.Main) }
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(44.dp)
                                .clip(RoundedCornerShape(22.dp))
                                .background(
                                    Brush.horizontalGradient(
                                        listOf(Color(0xFF7368FF), Color(0xFF4488FF)),
                                    ),
                                )
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                ) {
                                    // A tap while an input is focused only clears the focus.
                                    val inputFocused = nameInputFocused || descInputFocused
                                    if (inputFocused) {
                                        clearFocusAndHideKeyboard()
                                    } else if (saveClickEnabled.getAndSet(false)) {
                                        // Save is sent only when no field has focus and the guard
                                        // was open.
                                        sendIntent(IdentitySettingIntent.Save)
                                        // Ignores further taps for 500 ms.
                                        saveClickScope.launch {
                                            // During this 500 ms wait the guard stays false, so
                                            // extra taps in that window send nothing.
                                            delay(500L)
                                            // Reopens the guard so the next tap can save again.
                                            saveClickEnabled.set(true)
                                        }
                                    }
                                },
                            contentAlignment = Alignment.Center,
                        ) {
                            // Button label centred in the 44 dp gradient pill.
                            Text(
                                text = stringResource(R.string.my_role_setting_save),
                                style = TextStyle(
                                    color = Color(0xFFFFFFFF),
                                    fontSize = 16.sp,
                                ),
                            )
                        }

                        // Closing 20 dp of the 96 dp resting height of the save block.
                        Spacer(modifier = Modifier.height(20.dp))
                    }
                }
            }
        }
    }
}
