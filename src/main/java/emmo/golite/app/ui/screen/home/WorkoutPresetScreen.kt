/*
 * Shows a full-screen picker of preset workouts, grouped under section headers, and hands the
 * tapped workout back to the screen that opened it. The group list is built once per composition.
 * In preview mode it is only the static workoutGroups. Otherwise the group from
 * RecentWorkoutManager is placed ahead of them. Each non-empty group shows a header with its
 * emoji, name and item count, followed by wrapping chip buttons. Tapping a chip stores it under
 * "selectedItem" in the previous back stack entry's saved state and then pops this screen, so the
 * caller reads the result after it returns.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController

import emmo.golite.app.R
import emmo.golite.app.entity.RecentWorkoutManager
import emmo.golite.app.entity.WorkoutGroup
import emmo.golite.app.entity.workoutGroups
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack60
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar

@Composable
fun WorkoutPresetScreen() {
    val isInspecting = LocalInspectionMode.current
    // Under a preview no navigation host supplies LocalNavController, so a local controller is
    // created instead. Its popBackStack has nothing to return to.
    val navController = if(isInspecting) rememberNavController() else LocalNavController.current

    // remember runs this block only on first composition. The recent group is therefore read once
    // and is not refreshed while the screen stays in the composition.
    val groupListState = remember {
        mutableStateOf(
            if(isInspecting) {
                workoutGroups
            } else{
                mutableListOf<WorkoutGroup>().apply {
                    // The recent group is added first so it is listed at the top. If it has no
                    // items, the isNotEmpty check below hides it entirely.
                    this.add(RecentWorkoutManager.getRecentWorkoutGroup())
                    this.addAll( workoutGroups )
                }
            }
        )
    }

    Box(modifier = Modifier.fillMaxSize()){
        GLBackground(Modifier.fillMaxSize()) {
            Column(modifier = Modifier.statusBarsPadding()) {
                //Header
                GLTitleBar(
                    title = stringResource(R.string.label_preset_exercise),
                    style = BackIconStyle.Close,
                    onBack = { navController.popBackStack() }
                )

                //WorkoutList
                LazyColumn {
                    // A group whose items list is empty produces neither a header nor chips, so it
                    // takes up no space in the list.
                    items(groupListState.value){ group ->
                        if(group.items.isNotEmpty()) {
                            Column {
                                // The header joins the emoji, the resolved name string and the
                                // item count. For example, a group holding 4 workouts ends in
                                // "(4)".
                                Text(
                                    text = "${group.emoji} ${stringResource(group.nameRes)} (${group.items.size})",
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.W600,
                                    color = colorGLBlack60,
                                    modifier = Modifier
                                        .padding(horizontal = 15.dp, vertical = 18.dp)
                                )


                                // FlowRow wraps chips onto a new line when the row is full, with
                                // 15dp gaps both horizontally and vertically.
                                FlowRow( modifier = Modifier.padding(horizontal = 18.dp), horizontalArrangement = Arrangement.spacedBy(15.dp), verticalArrangement = Arrangement.spacedBy(15.dp) ){
                                    // In the click handler, the result is set on
                                    // previousBackStackEntry before popBackStack. After the pop
                                    // that entry becomes the current one, and
                                    // previousBackStackEntry would then refer to a different
                                    // entry. With no previous entry, the safe calls skip storing
                                    // the result and the screen still closes.
                                    group.items.forEach { workoutName ->
                                        Row(
                                            modifier = Modifier
                                                .glScaleClick(onClick = {
                                                    navController.previousBackStackEntry?.savedStateHandle?.set("selectedItem", workoutName)
                                                    navController.popBackStack()
                                                })
                                                .background(
                                                    color = Color.White,
                                                    shape = RoundedCornerShape(30.dp)
                                                )
                                                .padding(horizontal = 15.dp, vertical = 9.dp),
                                            verticalAlignment = Alignment.CenterVertically,
                                        ) {

                                            // Every chip icon uses the same fixed tint at 18dp,
                                            // whatever the group.
                                            GLResImage(workoutName.icon, modifier = Modifier.size(18.dp), color = Color(0xFFAEC6C2))
                                            Spacer(modifier = Modifier.size(6.dp))
                                            Text(
                                                text = stringResource(workoutName.name),
                                                fontSize = 13.sp,
                                                fontWeight = FontWeight.W600,
                                                color = colorGLBlack,
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The trailing 460dp spacer lets the list scroll past its last group, so the
                    // final chips can be brought well above the bottom edge.
                    item {
                        //empty
                        Spacer(modifier = Modifier.height(460.dp))
                    }
                }
            }

        }
    }
}

@Preview(showBackground = true)
@Composable
fun WorkoutPreSetScreenPreview(){
    // Here LocalInspectionMode is true, so the screen renders the static groups and uses a local
    // nav controller.
    WorkoutPresetScreen()
}
