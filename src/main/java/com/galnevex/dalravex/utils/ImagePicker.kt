/*
 * Puts a camera-and-storage permission request in front of every picker launch. Each public method
 * starts a coroutine on the supplied scope and asks PermissionManager for both permissions. It
 * then passes the result to handlePermission, which runs the matching ImagePickerHelper call only
 * when access is granted. Single and avatar picks report through the constructor's onImagePicked,
 * while multi-pick reports through the list callback given with each call.
 */
package com.galnevex.dalravex.utils

import android.net.Uri
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.permission.PermissionManager
import app.permission.PermissionResult

/**
 * 图片选择器类
 *
 * 统一管理相机和相册选择器权限申请与调用，
 * 支持单图、多图、头像等多种场景。
 */
class ImagePicker(
    private val context: FragmentActivity,
    private val coroutineScope: CoroutineScope,
    private val onImagePicked: (Uri?) -> Unit,
    private val permissionRequestManager: PermissionManager
) {

    fun openSingleImagePicker() {
        coroutineScope.launch {
            permissionRequestManager.requestCameraAndStorage(
                explanation = "需要相机和相册权限才能选择或拍摄照片",
            ) { result ->
                handlePermission(result) {
                    ImagePickerHelper.pickSingleImage(context) { uri ->
                        onImagePicked(uri)
                    }
                }
            }
        }
    }

    fun openAvatarPicker() {
        coroutineScope.launch {
            permissionRequestManager.requestCameraAndStorage(
                explanation = "在下方弹窗中选择允许后，你可以拍照、查看和选择相册里的图片上传为头像。您还可以在其他场景使用将相机、访问设备里的照片，以及保存内容到设备。",
                title = "心屿申请获取相机、媒体和存储权限",
            ) { result ->
                handlePermission(result) {
                    // The avatar flow differs from the single flow only in this helper, which also
                    // turns on compression, and in the longer explanation and title it shows
                    // above.
                    ImagePickerHelper.pickAvatarImage(context) { uri ->
                        onImagePicked(uri)
                    }
                }
            }
        }
    }

    fun openMultiImagePicker(maxSelectNum: Int, onImagePickedList: (List<Uri>) -> Unit) {
        coroutineScope.launch {
            permissionRequestManager.requestCameraAndStorage(
                explanation = "需要相机和相册权限才能选择或拍摄照片",
            ) { result ->
                handlePermission(result) {
                    // maxSelectNum is passed through unchanged; the helper switches to
                    // multiple-selection mode only when it is greater than 1.
                    ImagePickerHelper.pickMultipleImages(context, maxSelectNum, onImagePickedList)
                }
            }
        }
    }

    /**
     * On either denial branch only a toast is shown and action is skipped, so no pick callback
     * fires at all, not even with null or an empty list.
     */
    private fun handlePermission(result: PermissionResult, action: () -> Unit) {
        when (result) {
            is PermissionResult.GrantedResult -> action()

            is PermissionResult.DeniedResult -> {
                Toast.makeText(
                    context,
                    "需要相机和相册权限才能选择图片，请同意权限请求",
                    Toast.LENGTH_SHORT
                ).show()
            }

            is PermissionResult.PermanentlyDeniedResult -> {
                // A permanent denial gets the long toast duration, and its message sends the user
                // to the settings page rather than asking them to accept the request again.
                Toast.makeText(
                    context,
                    "您已永久拒绝必要权限，请前往设置页面手动开启权限",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
