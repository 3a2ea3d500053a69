/*
 * Shows a guide step where the user picks female or male by tapping one of two large images, then
 * taps a next button to store the choice and move to the birthday step. One remembered integer
 * state drives which image is highlighted and which label gets the dark pill. The next handler
 * reads that state at tap time, copies it into the stored user as a string, and only then
 * navigates. A short privacy message sits under the next button.
 */
package emmo.golite.app.ui.screen.guide

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import androidx.wear.compose.material.Text

import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.entity.User
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.utils.UserStore
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GLResImage

@Composable
fun SetSexScreen() {
    // Under preview tooling a fresh controller is created here, so the preview renders without the
    // app's navigation host providing LocalNavController.
    val navController = if (LocalInspectionMode.current) {
        rememberNavController()
    } else {
        LocalNavController.current
    }
    // 1 = female, 0 = male
    val fat = remember {
        // Read only on first composition because of remember; later recompositions keep the user's
        // taps rather than re-reading the stored value.
        mutableStateOf(F.user.safeUserSex())
    }

    GLBackground(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Keyed on navController so the lambda identity stays stable across recompositions;
            // the trailing Unit discards the Boolean that popBackStack returns.
            val back = remember(navController) { {navController.popBackStack(); Unit} }
            GLTitleBar(onBack = back, customCenter = SetSexScreenComposableSingletons.progressLogo)
            Spacer(modifier = Modifier.height(40.dp))
            Text(
                stringResource(R.string.your_gender),
                color = colorResource(R.color.gl_black),
                fontSize = 21.sp,
                fontWeight = FontWeight.Bold
            )

            // Weight 1f gives this box all vertical space left between the heading and the next
            // button, and the row inside is centered there and lifted 50dp.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = GLDimens.pageMargin,
                            vertical = 0.dp
                        )
                        .offset(y = (-50).dp)
                        .align(Alignment.Center),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {

                    // Both option columns use weight 1f, so the row width is split evenly between
                    // female and male.
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Needs no remember key because it only writes to the fat state, which is
                        // itself remembered for the screen's lifetime.
                        val chooseF = remember { { fat.value = 1 } }
                        // A state value other than 0 or 1 would show both images in their
                        // unselected form.
                        GLResImage(
                            if (fat.value == 1) {
                                R.mipmap.ic_sex_female_choose
                            } else {
                                R.mipmap.ic_sex_female_unchoose
                            },
                            modifier = Modifier
                                .size(190.dp)
                                .glScaleClick(onClick = chooseF)

                        )

                        // Background is applied before padding, so the rounded pill also covers
                        // the 3dp vertical padding. The 40dp minimum width keeps a short label
                        // from producing a tiny pill.
                        Text(
                            text = stringResource(R.string.female),
                            modifier = Modifier
                                .defaultMinSize(minWidth = 40.dp)
                                .background(
                                    if (fat.value == 1) {
                                        colorResource(R.color.gl_black)
                                    } else {
                                        Color.Transparent
                                    },
                                    RoundedCornerShape(
                                        20.dp
                                    )
                                )
                                .padding(
                                    vertical = 3.dp
                                ),
                            color = if (fat.value == 1) Color.White else colorResource(R.color.gl_black_50),
                            fontWeight = FontWeight.W600,
                            textAlign = TextAlign.Center
                        )
                    }
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Same pattern as the female option but writes 0, so tapping one option
                        // always deselects the other.
                        val chooseM = remember { { fat.value = 0 } }
                        GLResImage(
                            if (fat.value == 0) {
                                R.mipmap.ic_sex_male_choose
                            } else {
                                R.mipmap.ic_sex_male_unchoose
                            },
                            modifier = Modifier
                                .size(190.dp)
                                .glScaleClick(onClick = chooseM)
                        )
                        // Mirrors the female label, with the selected check flipped to fat.value
                        // == 0.
                        Text(
                            text = stringResource(R.string.male), modifier = Modifier
                                .defaultMinSize(minWidth = 40.dp)
                                .background(
                                    if (fat.value == 0) {
                                        colorResource(R.color.gl_black)
                                    } else {
                                        Color.Transparent
                                    },
                                    RoundedCornerShape(
                                        20.dp
                                    )
                                )
                                .padding(
                                    vertical = 3.dp
                                ),
                            color = if (fat.value == 0) Color.White else colorResource(R.color.gl_black_50),
                            fontWeight = FontWeight.W600,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }

            // Keyed only on navController, yet it reads fat.value when invoked, so it always saves
            // the latest tap; for example, choosing female stores sex "1".
            val next = remember(navController) {
                {
                    // The user is updated before navigating, so the stored sex is written before
                    // the birthday screen is pushed.
                    UserStore.updateLocalUser(UserStore.user.copy(sex = fat.value.toString()))
                    navController.navigate(Screen.SetBirthday.route)
                    // The explicit Unit makes the lambda return Unit rather than whatever navigate
                    // returns, matching the click handler type.
                    Unit
                }
            }
            // The next button sits below the weighted box, so it stays pinned near the bottom,
            // above the privacy text.
            GLResImage(
                R.mipmap.ic_next,
                modifier = Modifier
                    .padding(bottom = 15.dp)
                    .size(60.dp)
                    .glScaleClick(onClick = next)
            )
            PrivacyText()
            Spacer(Modifier.height(30.dp))
        }
    }
}

@Composable
fun PrivacyText() {
    // Limited to 70% of the width and centered, so the small 11sp text wraps into a narrow block
    // under the next button.
    Text(
        stringResource(R.string.privacy_message),
        modifier = Modifier
            .fillMaxWidth(0.7f),
        color = colorResource(R.color.gl_black_40),
        fontSize = 11.sp,
        fontWeight = FontWeight.W500,
        textAlign = TextAlign.Center,
        lineHeight = 13.sp
    )
}


@Preview(showBackground = true, showSystemUi = true)
@Composable
fun SetSexScreenPreview() {
    // In preview, LocalInspectionMode is true, so the screen takes the rememberNavController
    // branch.
    SetSexScreen()
}
