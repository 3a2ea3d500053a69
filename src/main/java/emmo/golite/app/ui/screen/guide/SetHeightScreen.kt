/*
 * Onboarding step that lets the user choose a height in centimetres on a vertical ruler, shows the
 * chosen number large beside it, and on the next button saves it to the stored user and moves on
 * to the weight screen. One MutableState holds the height: the ruler's callback writes it and the
 * big number reads it, so moving the ruler recomposes the label. Both reads and writes go through
 * the file's currentHeight extension. Navigation comes from the composition-local controller, or
 * from a locally remembered one in previews.
 */
package emmo.golite.app.ui.screen.guide

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.wear.compose.material.Text
import emmo.golite.app.R
import emmo.golite.app.entity.User
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.utils.UserStore
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.HeightRuler

@Composable
fun SetHeightScreen() {
    // Previews have no provided controller, so a throwaway one is remembered there; at runtime
    // back and next both act on the app's shared controller.
    val navController = if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    // Starts at 170 cm each time the screen enters composition and is not read from
    // UserStore.user; remember only keeps it across recompositions.
    val height = remember { mutableStateOf(170) }
    GLBackground(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Back only pops the stack, so the chosen height is not saved on that path.
            GLTitleBar(onBack = { navController.popBackStack() }, customCenter = SetHeightScreenComposableSingletons.progressLogo)
            Spacer(modifier = Modifier.height(40.dp))
            Text(
                text = stringResource(R.string.your_height),
                color = colorResource(R.color.gl_black),
                fontSize = 21.sp,
                fontWeight = FontWeight.Bold
            )
            // weight(1f) lets this row fill the height left over after the title, heading, next
            // button and privacy text; its two children split the width equally through their own
            // weight(1f).
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The offset moves the icon and number up 20dp when drawn, without changing the
                // space they take in layout.
                Column(
                    modifier = Modifier
                        .padding(end = 10.dp)
                        .weight(1f)
                        .offset(0.dp, (-20).dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    GLResImage(
                        R.mipmap.ic_height,
                        modifier = Modifier
                            .align(Alignment.End)
                            .padding(end = 48.dp)
                    )
                    Row(
                        modifier = Modifier
                            .align(Alignment.End)
                            .padding(end = 20.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Bottom
                    ) {
                        // Reading currentHeight reads the state's value, so this Text recomposes
                        // whenever the ruler reports a new height.
                        Text(
                            text = "${height.currentHeight}",
                            color = colorResource(R.color.gl_black),
                            fontSize = 50.sp,
                            fontFamily = fontRoundedBold,
                            lineHeight = 50.sp,
                            style = TextStyle()
                        )
                        // Bottom alignment plus 6dp of bottom padding lines the small unit up near
                        // the base of the 50sp number.
                        Text(
                            text = "cm",
                            modifier = Modifier.padding(bottom = 6.dp),
                            color = colorResource(R.color.gl_black_50),
                            fontSize = 18.sp,
                            fontFamily = fontRoundedBold
                        )
                    }
                }
                Box(modifier = Modifier.weight(1f)) {
                    // The ruler gets the current value as its starting height and reports every
                    // selection back through the trailing lambda, which overwrites the shared
                    // state.
                    HeightRuler(
                        modifier = Modifier
                            .padding(start = 30.dp)
                            .width(110.dp)
                            .fillMaxHeight(0.8f),
                        initialHeightCm = height.currentHeight
                    ) {
                        height.currentHeight = it
                    }
                }
            }
            GLResImage(
                R.mipmap.ic_next,
                modifier = Modifier
                    .padding(bottom = 15.dp)
                    .size(60.dp)
                    .glScaleClick {
                        // Height is stored as a string, for example 175 becomes "175"; copy keeps
                        // every other field of the current user, and the save happens before
                        // navigating.
                        UserStore.updateLocalUser(UserStore.user.copy(height = "${height.currentHeight}"))
                        navController.navigate(Screen.SetWeight.route)
                    }
            )
            PrivacyText()
            Spacer(modifier = Modifier.height(30.dp))
        }
    }
}

/**
 * Plain alias for value, private to this file; because get and set go straight to the state, reads
 * during composition subscribe and writes trigger recomposition.
 */
private var MutableState<Int>.currentHeight: Int
    get() = value
    set(value) {
        this.value = value
    }

@Preview
@Composable
fun SetHeightScreenPreview() {
    // Works in the preview only because of the inspection-mode branch that supplies a remembered
    // controller.
    SetHeightScreen()
}
