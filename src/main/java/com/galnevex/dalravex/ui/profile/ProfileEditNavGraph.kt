/*
 * Registers the profile edit destination. It reads nickname, avatar and gender from optional query
 * arguments and passes them to the edit screen. The screen's back action pops the navigation
 * stack.
 */
package com.galnevex.dalravex.ui.profile

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import app.data.mapper.Gender

fun NavGraphBuilder.profileEditNavGraph(navController: NavHostController) {
    composable(
        route = "profileEdit?nickname={nickname}&avatar={avatar}&gender={gender}",
    ) { backStackEntry ->
        val nickname = backStackEntry.arguments?.getString("nickname").orEmpty()
        val avatar = backStackEntry.arguments?.getString("avatar").orEmpty()
        // A missing or non-numeric gender falls back to 0 before Gender.fromCode maps it.
        val genderValue = backStackEntry.arguments?.getString("gender")?.toIntOrNull() ?: 0
        val gender = Gender.fromCode(genderValue)

        UserProfileEditScreen(
            nickname = nickname,
            avatar = avatar,
            gender = gender,
            onBackClick = { navController.navigateUp() },
        )
    }
}
