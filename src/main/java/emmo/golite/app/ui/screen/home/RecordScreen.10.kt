package emmo.golite.app.ui.screen.home

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.constant.BodyType
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.view.GLImage
import emmo.golite.app.view.LoadingDialog
import emmo.golite.app.viewmodel.RecordViewModel
import emmo.golite.app.viewmodel.ViewImageViewModel

@Composable
private fun BodyGridItem(
    type: BodyType,
    modifier: Modifier,
) {
    // In previews local instances are used; otherwise the view models are scoped to the activity.
    val inspection = LocalInspectionMode.current
    val recordViewModel = if (inspection) {
        RecordViewModel(isTest = true)
    } else {
        // Scoping to the activity makes the front and side items share one RecordViewModel and
        // ViewImageViewModel, so both read the same selected day and record.
        viewModel<RecordViewModel>(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
    }
    val imageModel = if (inspection) {
        ViewImageViewModel()
    } else {
        viewModel<ViewImageViewModel>(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
    }
    val navController = if (inspection) rememberNavController() else LocalNavController.current
    val currentDay = recordViewModel.currentSelectDay.collectAsState()
    val dailyRecord = recordViewModel.currentDailyRecord.collectAsState()
    // The click lambdas read currentBodyType.value and photoPath.value when clicked, so they see
    // the latest type and photo even if an older lambda instance is kept.
    val currentBodyType = rememberUpdatedState(newValue = type)

    // With no record for the day, the link is empty. An empty link means "no photo", which drives
    // the grey add button and hides GLImage.
    val link = if (dailyRecord.value != null) {
        if (type == BodyType.FRONT) dailyRecord.value!!.frontPhoto
        else dailyRecord.value!!.backPhoto
    } else {
        ""
    }

    val photoPath = rememberUpdatedState(newValue = link)
    val scope = rememberCoroutineScope()
    val isUploading = recordViewModel.isShowUploadLoading.collectAsState()

    Box(
        modifier = modifier
            .fillMaxWidth()
            .glScaleClick(onClick = {
                onBodyGridItemClick(
                    navController,
                    imageModel,
                    photoPath,
                    recordViewModel,
                    dailyRecord,
                    currentBodyType,
                    currentDay
                )
            })
    ) {
        ConstraintLayout(modifier = modifier
            .fillMaxWidth()
            .height(135.dp)
            .clip(RoundedCornerShape(22.5.dp))
            .background(Color.White)) {
            val (img, iconAdd, desc, showImg) = createRefs()

            Image(
                painter = painterResource(id = if (currentBodyType.value == BodyType.FRONT) R.mipmap.ic_body_1 else R.mipmap.ic_body_2),
                contentDescription = null,
                modifier = Modifier
                    .constrainAs(img) {}
                    .width(94.dp)
                    .height(81.dp)
            )
            Text(
                text = stringResource(id = if (currentBodyType.value == BodyType.FRONT) R.string.front else R.string.side),
                modifier = Modifier.constrainAs(desc) {
                    // The label sits directly under the body outline image.
                    top.linkTo(img.bottom)
                },
                style = TextStyle(
                    color = colorResource(id = R.color.gl_black),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600
                )
            )
            // The photo is drawn only when there is a record and a non-empty path. Otherwise just
            // the outline and label show.
            if (dailyRecord.value != null && photoPath.value.isNotEmpty()) {
                GLImage(
                    path = photoPath.value,
                    modifier = Modifier
                        .padding(7.dp)
                        .fillMaxSize()
                        .clip(RoundedCornerShape(18.dp))
                        .constrainAs(showImg) {}
                )
            }
            // Declared after GLImage so the button is drawn on top of the photo.
            Box(
                modifier = Modifier
                    .constrainAs(iconAdd) {}
                    .width(37.dp)
                    .height(32.dp)
                    .background(
                        color = if (photoPath.value.isEmpty()) Color(0xFFDDDDDD) else colorResource(
                            id = R.color.gl_orange
                        ),
                        shape = RoundedCornerShape(50.dp)
                    )
                    .glScaleClick(onClick = {
                        recordViewModel.onUploadClick(
                            record = dailyRecord.value,
                            type = currentBodyType.value,
                            day = currentDay.value
                        )
                    })
            ) {
                Image(
                    painter = painterResource(id = if (photoPath.value.isEmpty()) R.mipmap.ic_inner_add else R.mipmap.ic_edit),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .align(Alignment.Center),
                    colorFilter = ColorFilter.tint(Color.White)
                )
            }
        }
    }

    // Visibility follows the view model flag. Dismissing clears that flag, so the dialog does not
    // reappear on the next recomposition.
    LoadingDialog(
        show = isUploading.value,
        text = stringResource(id = R.string.uploading),
        onDismiss = {
            recordViewModel.setIsShowUploadLoading(false)
        }
    )
}
