/*
 * Creates an ImagePicker once per hosting activity and permission manager, while routing each
 * picked Uri to whichever onImagePicked the latest composition passed.
 */
package com.galnevex.dalravex.utils

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import app.permission.rememberPermissionRequestManager

/**
 * Builds an [ImagePicker] bound to the hosting activity; the latest callback receives the picked Uri.
 */
@Composable
fun rememberImagePicker(onImagePicked: (Uri?) -> Unit): ImagePicker {
    // The composition must be hosted in a FragmentActivity; otherwise this cast throws.
    val activity = LocalContext.current.findActivity() as FragmentActivity
    val scope = rememberCoroutineScope()
    val permissionManager = rememberPermissionRequestManager()
    val callback by rememberUpdatedState(onImagePicked)
    // The lambda reads callback at call time, so a new onImagePicked takes effect without
    // recreating the picker.
    return remember(activity, permissionManager) { ImagePicker(activity, scope, { callback(it) }, permissionManager) }
}
