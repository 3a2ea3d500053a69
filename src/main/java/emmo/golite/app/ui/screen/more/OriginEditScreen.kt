package emmo.golite.app.ui.screen.more

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.extensions.shake
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.viewmodel.OriginViewModel
import emmo.golite.base.extensions.toYmdCN

@Composable
fun OriginEditScreen() {

    val isPreview = LocalInspectionMode.current

    // Previews get a fresh controller of their own, so back and save there pop nothing real.
    val navController = if(isPreview) rememberNavController() else LocalNavController.current

    // Scoped to the activity, not this destination, so the text lives in a view model that other
    // screens under the same activity can share. Previews have no activity to scope to, so they
    // build a bare instance.
    val vm: OriginViewModel = if(isPreview) {
        OriginViewModel()
    } else {
        val activity = LocalActivity.current as ComponentActivity
        viewModel<OriginViewModel>(viewModelStoreOwner = activity)
    }

    val origin by vm.originText.collectAsState()

    val showError = remember { mutableStateOf(false) }

    val keyboardController = LocalSoftwareKeyboardController.current

    Box(modifier = Modifier.fillMaxSize()) {
        GLBackground(modifier = Modifier.fillMaxSize()) {


            Column(modifier = Modifier
                .statusBarsPadding()
                .navigationBarsPadding()) {

                GLTitleBar(
                    style = BackIconStyle.Close,
                    onBack = {
                        keyboardController?.hide()
                        navController.popBackStack()
                    },
                    customRight = {
                        GLResImage(
                            R.mipmap.ic_add,
                            modifier = Modifier
                                .size(42.dp)
                                .glScaleClick {
                                    // Only a truly empty string is refused; text of just spaces
                                    // passes and is saved.
                                    if(origin.isEmpty()) {
                                        // The shake modifier resets this flag when it finishes, so
                                        // each later empty save can shake the card again.
                                        showError.value = true
                                    } else {
                                        vm.saveOrigin()
                                        // The keyboard is hidden before the screen is popped, in
                                        // both the close and save paths.
                                        keyboardController?.hide()
                                        navController.popBackStack()
                                    }
                                }
                        )
                    }
                )


                Column(modifier = Modifier.fillMaxSize()) {

                    // One value sets the top gap, the card's corner radius and the spacing around
                    // the footer, all 20dp.
                    val topText = 20f

                    Spacer(modifier = Modifier.height(topText.dp))

                    Column(
                        modifier = Modifier
                            .padding(horizontal = GLDimens.pageMargin)
                            .fillMaxWidth()
                            // Shakes the card after trying to save an empty origin
                            .shake(showError.value, { showError.value = false })

                            .background(Color.White, shape = RoundedCornerShape(topText.dp))
                    ) {

                        TextField(
                            value = origin,
                            onValueChange = { if(it.length <= 120) vm.setOriginText(it) },

                            textStyle = TextStyle(color = colorResource(R.color.black), fontSize = 16.sp, fontWeight = FontWeight.W400),

                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 200.dp),

                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = Color.Transparent,

                                unfocusedContainerColor = Color.Transparent,
                                disabledContainerColor = Color.Transparent,

                                cursorColor = colorResource(R.color.gl_orange),

                                focusedIndicatorColor = Color.Transparent,
                                unfocusedIndicatorColor = Color.Transparent,
                                disabledIndicatorColor = Color.Transparent

                            )
                        )

                        // The divider is inset by the page margin on both sides, so it is narrower
                        // than the card.
                        Box(modifier = Modifier.padding(horizontal = GLDimens.pageMargin).fillMaxWidth().height(2.dp).background(
                            Color(0xFFE4F2F0)))

                        Spacer(modifier = Modifier.height(topText.dp))



                        // The time is read on every recomposition, so this shows the current time
                        // while editing, not a stored save time.
                        Text(
                            text = "${stringResource(R.string.recorded_at)}${System.currentTimeMillis().toYmdCN()}",
                            modifier = Modifier.align(Alignment.End).padding(end = GLDimens.pageMargin),
                            color = colorResource(R.color.gl_black_40),
                            fontWeight = FontWeight.W400
                        )

                        Spacer(modifier = Modifier.height(topText.dp))


                    }

                }

            }

        }
    }
}

@Preview
@Composable
fun OriginEditScreenPreview() {
    OriginEditScreen()
}
