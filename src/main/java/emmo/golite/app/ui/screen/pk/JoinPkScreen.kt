/*
 * Shows a screen where the user types a PK id and searches for it, then opens the PK detail screen
 * in join-preview mode. The typed id is kept in remembered local state, and the pill-shaped search
 * button passes it to onOk. onOk logs an event and asks PkViewModel.searchPk for the room. When
 * the result carries a room, the room and its owner info are turned into JSON strings with
 * fastjson and put into the Screen.PkDetail route. Back pops the navigation stack to close the
 * screen.
 */
package emmo.golite.app.ui.screen.pk

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import com.alibaba.fastjson.JSON
import emmo.golite.app.R
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.theme.colorGLBlack40
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.utils.UploadEventManager
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLOutlinedTextField
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.viewmodel.PkViewModel

@Composable
fun JoinPkScreen(
    model: PkViewModel = viewModel()
) {
    // Inside a preview there is no app navigation host to supply LocalNavController, so a
    // throwaway controller is remembered instead.
    val navController = if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    // This may be null when no software keyboard controller is available, which is why it is later
    // called with a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current

    // Plain remember keeps the id across recompositions only, so the typed text is lost if the
    // activity is recreated.
    val pkId = remember { mutableStateOf("") }

    val onBackClick: () -> Unit = { navController.popBackStack() }
    // An empty id does nothing: no event is uploaded and no search runs. A whitespace-only id is
    // not empty, so it is still sent.
    val onOk: (String) -> Unit = { id ->
        if(id.isNotEmpty()){
            UploadEventManager.uploadEvent("PKSearch")
            model.searchPk(id) {
                // The JSON is built only when both pkTotalMsg and pkRoom are non-null. Otherwise
                // pkInfoJson stays null, and this code neither navigates nor shows any message.
                val pkInfoJson = it.pkTotalMsg?.pkRoom?.let {
                    JSON.toJSONString(it)
                }
                if (pkInfoJson != null) {
                    // Only the room is checked for null above. The owner info is serialized
                    // without its own null check.
                    val ownerUserInfoJson = JSON.toJSONString(it.pkTotalMsg?.ownerUserInfo)
                    // The keyboard is hidden before navigating so it does not stay open over the
                    // detail screen.
                    keyboardController?.hide()
                    // The route carries the room JSON, the mode string JOIN_PREVIEW and the owner
                    // JSON, in the order createRoute takes them.
                    navController.navigate(
                        Screen.PkDetail.createRoute(
                            pkInfoJson,
                            "JOIN_PREVIEW",ownerUserInfoJson
                        )
                    )
                }
            }
        }
    }

    GLBackground(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding()
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
            ) {
                GLTitleBar(
                    style = BackIconStyle.Close,
                    title = stringResource(id = R.string.pk_join_title),
                    onBack = onBackClick,
                )

                Spacer(modifier = Modifier.height(20.dp))

                // The banner is 60% of the column width, and its height is that width divided by
                // 1.2. For example, a 360dp-wide column gives a banner 216dp wide and 180dp tall.
                GLResImage(
                    resId = R.mipmap.ic_pk_search_banner,
                    modifier = Modifier
                        .fillMaxWidth(0.6f)
                        .aspectRatio(1.2f),
                )

                Spacer(modifier = Modifier.height(20.dp))

                Text(
                    text = stringResource(id = R.string.pk_join_banner_hint),
                    color = colorGLBlack40,
                    fontFamily = fontRoundedBold,
                    fontWeight = FontWeight.W600,
                    fontSize = 15.sp,
                )

                Spacer(modifier = Modifier.height(12.dp))

                // Every keystroke writes straight into pkId, so the value read when the button is
                // tapped is always the latest text.
                GLOutlinedTextField(
                    text = pkId.value, onTextChange = {
                        pkId.value = it
                    },
                    placeholder = stringResource(id = R.string.pk_join_input_hint),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Ascii,
                        imeAction = ImeAction.Search,
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp),
                )

                Spacer(modifier = Modifier.height(55.dp))

                // The 27dp corner radius is half of the 54dp height, which gives the button fully
                // rounded ends. Padding comes after background, so the 27dp side padding sits
                // inside the dark pill.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                    modifier = Modifier
                        .height(54.dp)
                        .glScaleClick {
                            // pkId.value is read at tap time rather than captured earlier, so the
                            // current input is what gets searched.
                            onOk(pkId.value)
                        }
                        .clip(RoundedCornerShape(27.dp))
                        .background(
                            color = Color(color = 0xFF333333)
                        )
                        .padding(horizontal = 27.dp),
                ) {
                    GLResImage(
                        resId = R.mipmap.ic_pk_search,
                        modifier = Modifier.size(24.dp),
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = stringResource(id = R.string.pk_join_search),
                        color = Color(color = 0xFFFCA943),
                        fontFamily = fontRoundedBold,
                        fontWeight = FontWeight.Bold,
                        fontSize = 17.sp,
                    )
                }
            }
        }
    }
}

/**
 * Inside the preview, JoinPkScreen relies on the inspection-mode branch above for its navigation
 * controller.
 */
@Preview
@Composable
fun JoinPkScreenPreview() {
    JoinPkScreen()
}
