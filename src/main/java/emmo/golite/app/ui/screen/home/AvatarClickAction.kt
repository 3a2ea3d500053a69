/*
 * Handles a tap on the user's avatar. A logged-out user is sent to the login screen. A logged-in
 * user gets a one-photo album picker. After a photo is chosen, a coroutine in the given scope
 * compresses and uploads it, then sends the returned url to the editUser call. The reply becomes
 * an ApiResponse, and only a successful update writes the url into the view model and the stored
 * local user. The shared showLoading state is set while this work runs.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import emmo.golite.app.F
import emmo.golite.app.entity.net.result.EmptyResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.ui.Screen
import emmo.golite.app.utils.GLUploadHelper
import emmo.golite.app.utils.UserStore
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.easyphotos.EasyPhotos
import emmo.golite.app.view.easyphotos.GlideEngine
import emmo.golite.app.view.easyphotos.callback.SelectCallback
import emmo.golite.app.view.easyphotos.models.album.entity.Photo
import emmo.golite.app.viewmodel.MoreViewModel

import com.alibaba.fastjson.JSONObject

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import retrofit2.HttpException

/**
 * Implements () -> Unit so an instance can be passed directly as a click handler; showLoading is
 * the caller's state and is switched on and off here.
 */
class AvatarClickAction(
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val viewModel: MoreViewModel,
    private val showLoading: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (F.isLogin()) {
            // If there is no current activity, the tap does nothing.
            F.activity?.apply {
                // setCount(1) limits the picker to a single photo, and the FileProvider authority
                // is built from the app package name.
                EasyPhotos.createAlbum(
                    this, true, false, GlideEngine.getInstance()
                ).setFileProviderAuthority(F.app.packageName + ".FileProvider").setCount(
                    1
                ).start(object : SelectCallback() {
                    override fun onResult(photos: java.util.ArrayList<Photo>, isOriginal: Boolean) {
                        // An empty selection is ignored, so no loading state or upload happens.
                        if (photos.isNotEmpty()) {
                            val path = photos[0].path
                            scope.launch {
                                // Loading is shown before the upload and hidden at the end of both
                                // the success and failure branches.
                                showLoading.value = true
                                val result = GLUploadHelper.compressUploadImage(path!!)
                                if (result.isSuccess) {
                                    // 开始更新头像
                                    var updateSuccess = true
                                    // Login is checked again because the upload suspends, and the
                                    // server edit is only sent while a user is logged in.
                                    if (F.isLogin()) {
                                        val data = JSONObject().apply {
                                            put("userId", F.user.userId)
                                            put("avatarUrl", result.url)
                                        }
                                        // Turns the editUser reply or any thrown exception into
                                        // one ApiResponse value, so the when below handles every
                                        // outcome.
                                        val response = try {
                                            val bean = NetKits.create(GLService::class.java).editUser(data)
                                            if (bean.code == 200) {
                                                if (bean.data == null) {
                                                    // 后台返回成功但没有数据时，用空结果代替
                                                    ApiResponse.Ok(EmptyResult::class.java.newInstance(), bean.msg)
                                                } else {
                                                    ApiResponse.Ok(bean.data, bean.msg)
                                                }
                                            } else {
                                                // Codes 1103 and 14033 also clear the local login
                                                // before being reported as a business error; other
                                                // codes are only reported.
                                                if (bean.code == 1103 || bean.code == 14033) {
                                                    UserStore.localLogout()
                                                }
                                                ApiResponse.BizError(bean.code, bean.msg)
                                            }
                                        } catch (e: Exception) {
                                            // Cancellation is rethrown so that cancelling the
                                            // scope stops the coroutine rather than being shown as
                                            // an error toast.
                                            if (e is CancellationException) throw e
                                            // HTTP failures keep their status code, and every
                                            // other exception is recorded with code 0.
                                            if (e is HttpException) {
                                                ApiResponse.OtherError(e.code(), e)
                                            } else {
                                                ApiResponse.OtherError(0, e)
                                            }
                                        }

                                        // Ok needs no extra action here; both error kinds show a
                                        // toast and block the local update below.
                                        when (response) {
                                            is ApiResponse.Ok -> {
                                            }
                                            is ApiResponse.BizError -> {
                                                updateSuccess = false
                                                GlobalTopToast.showMessage("${response.msg}")
                                            }
                                            is ApiResponse.OtherError -> {
                                                updateSuccess = false
                                                GlobalTopToast.showMessage("${response.throwable.message}")
                                            }
                                        }
                                    }

                                    // The view model and the stored user change only after the
                                    // server accepted the new url, so local and remote avatars
                                    // stay in step.
                                    if (updateSuccess) {
                                        viewModel.avatarPath = result.url
                                        UserStore.updateLocalUser(
                                            F.user.copy(
                                                avatarUrl = result.url
                                            )
                                        )
                                    }

                                } else {
                                    // A failed upload shows its error and skips the server edit
                                    // entirely.
                                    GlobalTopToast.showMessage(result.error)
                                }
                                showLoading.value = false
                            }
                        }
                    }

                    // Cancelling the picker leaves all state untouched.
                    override fun onCancel() {
                    }
                })
            }
        } else {
            // Logged-out users are routed to the login screen instead of the picker.
            navController.navigate(Screen.Login.route)
        }
    }
}
