/*
 * Shows an onboarding step where the user picks a birthday on a wheel date picker. The picker is
 * seeded from the stored birthday or from a default, and the choice is held in remembered state as
 * epoch milliseconds. Tapping the next image writes that value into the local user through
 * UserStore and then navigates to the height screen. The title bar's back action pops the back
 * stack.
 */
package emmo.golite.app.ui.screen.guide

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.wear.compose.material.Text

import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.User
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.utils.L
import emmo.golite.app.utils.UserStore
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.base.view.wheelpicker.compose.datepicker.WheelDatePicker
import emmo.golite.base.view.wheelpicker.model.Date

import java.util.Calendar

/**
 * 设置生日
 */
@Composable
fun SetBirthdayScreen() {
    // In inspection mode a freshly remembered controller is used, so the preview never reads
    // LocalNavController.
    val navController = if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current

    // Without a stored birthday, default to January 1st twenty years ago
    val defaultBirthday =
        if (F.user.safeUserBirthday() == 0L) {
            // Calendar.getInstance starts from the current moment in the default time zone, and
            // only the year, month and day are changed, so the default keeps the current time of
            // day rather than midnight.
            Calendar.getInstance().let { cal ->
                cal.add(Calendar.YEAR, -20)
                cal.set(Calendar.MONTH, Calendar.JANUARY)
                cal.set(Calendar.DAY_OF_MONTH, 1)
                cal.timeInMillis
            }
        } else {
            F.user.safeUserBirthday()
        }

    // remember has no keys, so defaultBirthday is used only on the first composition; later
    // recompositions keep whatever the picker last reported.
    val dateChooser = remember { mutableStateOf(defaultBirthday) }

    GLBackground(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            GLTitleBar(
                onBack = { navController.popBackStack() },
                customCenter = SetBirthdayScreenComposableSingletons.progressLogo
            )

            Spacer(modifier = Modifier.height(40.dp))

            Text(
                text = stringResource(R.string.your_birthday_1),
                color = colorResource(R.color.gl_black),
                fontWeight = FontWeight.Bold,
                fontSize = 21.sp
            )

            // weight(1f) gives the picker box all the vertical space left after the title,
            // heading, button and privacy text, which keeps the next button and privacy text at
            // the bottom.
            Box(
                Modifier.weight(1f),
                contentAlignment = Alignment.Center,
            ) {
                // Only the millisecond value is kept; d, m and y are ignored.
                WheelDatePicker(
                    selectedDate = Date(dateChooser.value),
                    onDateChange = { d, m, y, date ->
                        L.d("startDateStamp: $date")
                        dateChooser.value = date
                    }
                )
            }

            GLResImage(
                R.mipmap.ic_next,
                modifier = Modifier
                    .padding(bottom = 15.dp)
                    .size(60.dp)
                    .glScaleClick {
                        // The birthday is stored as the decimal string of the epoch milliseconds,
                        // so 1000L becomes "1000". Every other field is copied from UserStore.user
                        // as it is at tap time.
                        UserStore.updateLocalUser(
                            UserStore.user.copy(birthday = dateChooser.value.toString())
                        )

                        // The user is updated before navigating, so the value is already written
                        // when the height screen opens.
                        navController.navigate(Screen.SetHeight.route)
                    }
            )

            PrivacyText()

            Spacer(modifier = Modifier.height(30.dp))
        }
    }
}

/**
 * The preview works through the inspection-mode branch above, which supplies its own nav
 * controller.
 */
@Preview
@Composable
fun SetBirthdayScreenPreview() {
    SetBirthdayScreen()
}
