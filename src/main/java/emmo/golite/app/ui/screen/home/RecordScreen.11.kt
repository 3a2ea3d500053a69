/*
 * Shows one body-side photo slot for a daily record, as a card that either prompts for a photo or
 * shows the stored image. Tapping an empty slot opens a single-photo album picker. Tapping a
 * filled slot opens the image viewer with delete and replace callbacks. Each change copies the
 * record with the front or back photo field set, passes it to the view model, saves it and stamps
 * changeState with the current time. That stamp reruns the effect that reloads the shown path from
 * the record, so the record has to be updated before the stamp is written.
 */
package emmo.golite.app.ui.screen.home

import android.graphics.BitmapFactory
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme.colors
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Alignment.Companion.Center
import androidx.compose.ui.Alignment.Companion.CenterHorizontally
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.BodyType
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.ui.screen.common.viewImage
import emmo.golite.app.utils.L
import emmo.golite.app.view.easyphotos.EasyPhotos
import emmo.golite.app.view.easyphotos.GlideEngine
import emmo.golite.app.view.easyphotos.callback.SelectCallback
import emmo.golite.app.view.easyphotos.models.album.entity.Photo
import emmo.golite.app.viewmodel.RecordViewModel
import emmo.golite.app.viewmodel.ViewImageViewModel
import kotlinx.coroutines.launch

@Composable
fun BodyGridItem(
    navController: NavHostController,
    dailyRecordState: State<DailyRecord?>,
    bodyTypeState: State<BodyType>,
    changeState: MutableLongState
) {
    val model: RecordViewModel = viewModel()
    val viewImageModel: ViewImageViewModel = viewModel()
    val dailyRecord by dailyRecordState
    val bodyType by bodyTypeState

    // Holds the path currently shown. An empty string means there is no photo, and both the click
    // handler and the card body test for that.
    val state= remember { mutableStateOf("") }
    val imagePath by state

    // Lets the user pick a photo and stores it on the current record for the shown body side
    fun selectPhoto() {
        selectBodyPhoto { photoPath ->
            model.viewModelScope.launch {
                L.d("选择的照片：$photoPath")
                // Only the field for the side being shown is replaced. If dailyRecord is null,
                // update is null and nothing is stored, but the stamp below still changes.
                val update = if (bodyType == BodyType.FRONT) {
                    dailyRecord?.copy(frontPhoto = photoPath)
                } else {
                    dailyRecord?.copy(backPhoto = photoPath)
                }
                model.setCurrentDailyRecord(update)
                update?.let { DailyRecord.addOrUpdate(it) }
                // A new millisecond value changes the LaunchedEffect key, which reruns the effect
                // and refreshes imagePath.
                changeState.longValue = System.currentTimeMillis()
            }
        }
    }

    // Runs on first composition and again each time changeState gets a new value. It reads
    // dailyRecord as it stands at that moment, so callers must update the record state before
    // writing the stamp.
    LaunchedEffect(changeState.longValue) {
        val it= dailyRecord

        if (bodyType == BodyType.FRONT) {
            // A null record and a null field both reset the path to an empty string, which brings
            // back the select prompt. A field that was cleared to an empty string gives the same
            // result.
            if (it?.frontPhoto != null) {
                state.value = it!!.frontPhoto
            } else {
                state.value = ""
            }
        } else {
            if (it?.backPhoto != null) {
                state.value = it!!.backPhoto
            } else {
                state.value = ""
            }
        }
    }

    Column (horizontalAlignment = CenterHorizontally) {
        Card(
            modifier = Modifier.width(200.dp)
                .background(colors.onBackground)
                .wrapContentHeight().clickable {
                    // With no photo, a tap goes straight to the picker.
                    if (imagePath.isEmpty()) {
                        selectPhoto()
                    } else {
                        // Opens the viewer with this one path at index 0. The first callback
                        // clears this side's field to an empty string and saves the record. The
                        // second callback replaces the photo through the picker.
                        viewImage(navController, viewImageModel, listOf(imagePath), 0, true, true, {
                            L.d("图片删除,dailyRecord:$dailyRecord")
                            val update = if (bodyType == BodyType.FRONT) {
                                dailyRecord?.copy(frontPhoto = "")
                            } else {
                                dailyRecord?.copy(backPhoto = "")
                            }
                            model.setCurrentDailyRecord(update)
                            update?.let { DailyRecord.addOrUpdate(it) }
                            changeState.longValue = System.currentTimeMillis()
                        }, {
                            selectPhoto()
                        })
                    }
                },
            border = BorderStroke(width = 3.dp, colors.onBackground),
        ) {
            if(imagePath.isEmpty()){
                Box (modifier = Modifier.height(300.dp), contentAlignment = Center){
                    Text(stringResource(R.string.record_screen_select_pic), fontSize = 25.sp)
                }
            }else{
                Box(contentAlignment = Alignment.TopEnd) {
                    Column(horizontalAlignment = CenterHorizontally) {
                        // decodeFile returns null when the file is missing or cannot be decoded.
                        // In that case nothing is drawn inside the card, yet the slot still counts
                        // as filled.
                        BitmapFactory.decodeFile(imagePath)?.let { bitmap ->
                            Image(
                                bitmap = bitmap.asImageBitmap(),
                                contentDescription = null,
                            )
                        }
                    }
                }

            }
        }
        Text(if (bodyType==BodyType.FRONT) stringResource(R.string.record_screen_front_body) else stringResource(R.string.record_screen_back_body))
    }
}

/**
 * Does nothing when F.activity is null, so onPhotoSelect is never called.
 */
private fun selectBodyPhoto(onPhotoSelect: (String) -> Unit) {
    //如果没有图片 进行选择
    val activity = F.activity
    if (activity != null) {
        EasyPhotos.createAlbum(
            activity,
            true,
            false,
            GlideEngine.getInstance()
        )
            .setFileProviderAuthority(F.app.packageName+".FileProvider") //参数说明：使用 FileProvider 通过相机获取的照片时会用到
            .setCount(1) //参数说明：最大可选数
            .start(object : SelectCallback() {
                override fun onResult(photos: java.util.ArrayList<Photo>, isOriginal: Boolean) {
                    // Only the first photo's path is passed on, and an empty result is ignored.
                    if(photos.isNotEmpty()) {
                        onPhotoSelect(photos[0].path)
                    }
                }

                // Cancelling leaves the record and the shown path unchanged.
                override fun onCancel() {
                }
            })
    }
}
