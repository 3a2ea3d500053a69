package emmo.golite.app.ui.screen.home

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.constant.CircumferencePart
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLBlack60
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.view.GLResImage
import emmo.golite.app.viewmodel.RecordViewModel
import java.util.Locale

// The circumference block: a title, then a horizontally scrolling row
// with one tile per circumference part.
@Composable
private fun CircumferenceBlock() {
    // Previews have no nav host or activity, so they get a local controller and a directly built
    // model instead of the shared ones.
    val isPreview = LocalInspectionMode.current
    val navController = if (isPreview) {
        rememberNavController()
    } else {
        LocalNavController.current
    }
    val model = if (isPreview) {
        RecordViewModel(true)
    } else {
        // Scoped to the activity, so this block reads the same RecordViewModel instance as other
        // screens using that activity; the cast throws if the host is not a ComponentActivity.
        viewModel<RecordViewModel>(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
    }
    val circumferenceList by model.circumferenceList.collectAsState()
    Column {
        Box(modifier = Modifier.padding(start = 15.dp, end = 15.dp)) {
            CommonTitle(stringResource(R.string.circumference_cm))
        }
        // Padding comes after horizontalScroll, so the 15dp insets scroll with the tiles.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(135.dp)
                .horizontalScroll(rememberScrollState())
                .padding(start = 15.dp, end = 15.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // One tile per enum entry in declaration order, even with no record; a record matches
            // when its part equals the lowercased enum name, and the first match wins.
            CircumferencePart.entries.forEach { part ->
                val record = circumferenceList
                    .firstOrNull { it.part == part.name.lowercase(Locale.ROOT) }
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .glScaleClick {
                            // Uses the same Locale.ROOT lowercase key as the match above, so the
                            // route part matches the stored part whatever the device locale.
                            navController.navigate(Screen.Circumference.createRoute(part.name.lowercase(Locale.ROOT)))
                        }
                        .width(90.dp)
                        .background(color = Color(0xFFEDE9EF), shape = RoundedCornerShape(20.dp)),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Spacer(modifier = Modifier.height(7.dp))
                    GLResImage(part.iconRes, Modifier.size(80.dp))
                    // Takes the leftover height of the 135dp row, pushing value and title to the
                    // tile's bottom.
                    Spacer(modifier = Modifier.weight(1f))
                    // Shows "-" when no record exists for this part.
                    Text(
                        text = record?.displayValue ?: "-",
                        fontFamily = fontRoundedBold,
                        fontSize = 20.sp,
                        style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
                    )
                    Text(
                        text = stringResource(part.titleRes),
                        color = colorGLBlack60,
                        fontWeight = FontWeight.W500,
                        fontSize = 13.sp,
                        style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                }
            }
        }
    }
}
