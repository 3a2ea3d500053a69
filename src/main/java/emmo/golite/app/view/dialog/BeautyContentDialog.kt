/*
 * Configures a ContentDialog as a storage-permission prompt that the user cannot dismiss by
 * tapping outside it or pressing Back.
 */
package emmo.golite.app.view.dialog

import android.view.Gravity
import emmo.golite.app.R

fun ContentDialog.asStorePermission(isShowCamera:Boolean){
    binding.apply {
        tvTitle.setText(R.string.request_store_permission)
        tvContent.gravity = Gravity.LEFT
    }
    dimDismiss = false
    canBack = false
    // When the camera is also needed, the storage and camera descriptions are joined by a blank
    // line.
    if (isShowCamera){//需要存储和相机权限
        binding.tvContent.text = "${context.getString(R.string.permission_storage_des)}\n\n${context.getString(R.string.permission_camera_des)}"
    }else{
        binding.tvContent.setText(R.string.permission_storage_des)
    }
}
