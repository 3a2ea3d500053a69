package emmo.golite.app.ui.screen.home

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.constant.MainBlock
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.utils.L
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.SectionTitle
import emmo.golite.app.viewmodel.RecordViewModel
import sh.calvin.reorderable.ReorderableColumn

/**
 * Builds the page where the user picks and orders the blocks of their home page: a reorderable
 * list of chosen blocks above a list of the blocks still available. Every edit builds a new list
 * and hands it to setCurrentBlock, and the screen redraws from what the view model's currentBlock
 * then emits.
 */
@Composable
fun MainConfigScreen() {
    val isPreview = LocalInspectionMode.current
    // In preview mode use a local view model and navigation controller
    val viewModel: RecordViewModel = if (isPreview) {
        RecordViewModel(true)
    } else {
        // The view model is scoped to the hosting activity rather than this navigation entry, so
        // any screen that asks the same activity for RecordViewModel gets this same instance and
        // sees the edits made here.
        viewModel<RecordViewModel>(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
    }
    val navController: NavHostController = if (isPreview) {
        rememberNavController()
    } else {
        LocalNavController.current
    }
    // Both lists below are driven by this value, and each new emission recomposes the screen.
    val currentBlockList by viewModel.currentBlock.collectAsState()
    // Available blocks are every MainBlock entry not in the current list, kept in enum declaration
    // order. For example, with entries [A, B, C, D] and a current list [C, A], this gives [B, D].
    // The remember key rebuilds the derived state whenever the current list changes.
    val remainBlockList =
        remember(currentBlockList) { derivedStateOf { MainBlock.entries.toList().minus(currentBlockList) } }
    Box(modifier = Modifier.fillMaxSize()) {
        GLBackground(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.statusBarsPadding()) {
                // Back pops the navigation back stack, and edits are not undone, since each one
                // has already been passed to the view model.
                GLTitleBar(
                    title = stringResource(id = R.string.my_homepage),
                    onBack = { navController.popBackStack() }
                )

                // Only this inner column scrolls, so the title bar stays fixed at the top.
                Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                    Spacer(modifier = Modifier.height(20.dp))

                    GLResImage(
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        resId = R.mipmap.ic_main_config_logo,
                    )

                    Spacer(modifier = Modifier.height(20.dp))

                    Column(modifier = Modifier.padding(horizontal = GLDimens.pageMargin)) {
                        SectionTitle(title = stringResource(id = R.string.my_homepage))

                        // The move callback receives positions in the list as shown. It copies
                        // that list, moves one element and stores the result.
                        ReorderableColumn(
                            currentBlockList,
                            { from, to ->
                                val temp = currentBlockList.toMutableList()
                                // The element is removed first, then inserted at the target index
                                // of the shortened list. For example, [A, B, C] with from 0 and to
                                // 2 becomes [B, C] and then [B, C, A].
                                temp.add(to, temp.removeAt(from))
                                viewModel.setCurrentBlock(temp)
                            },
                            modifier = Modifier.background(
                                Color.White, shape = RoundedCornerShape(20.dp)
                            )
                        ) { index, item, isDragging ->
                            key(item.title) {
                                // Each row is keyed by its title resource, so its composition
                                // state follows the item when the order changes rather than
                                // staying with its old position.
                                ReorderableItem {
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(60.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Spacer(Modifier.width(14.dp))

                                        GLResImage(
                                            modifier = Modifier.glScaleClick {
                                                // Removal is by position, using the index this row
                                                // had when it was composed. The removed block then
                                                // reappears in the available list because the
                                                // derived list is recomputed.
                                                val temp = currentBlockList.toMutableList()
                                                temp.removeAt(index)
                                                viewModel.setCurrentBlock(temp)
                                            },
                                            resId = R.mipmap.ic_small_remove,
                                        )

                                        Spacer(Modifier.width(14.dp))

                                        GLResImage(item.icon)

                                        Spacer(Modifier.width(14.dp))

                                        Text(
                                            text = stringResource(id = item.title),
                                            color = colorResource(id = R.color.gl_black),
                                            fontWeight = FontWeight.W600
                                        )

                                        Spacer(Modifier.weight(1f))
                                        // Only this icon starts a drag, so taps on the remove icon
                                        // and the rest of the row are not taken as drags.
                                        GLResImage(
                                            modifier = Modifier.draggableHandle(),
                                            resId = R.mipmap.ic_drag_move,
                                        )
                                        Spacer(Modifier.width(14.dp))
                                    }
                                }
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(20.dp))

                    Column(modifier = Modifier.padding(horizontal = GLDimens.pageMargin)) {
                        // This section lists the blocks not yet on the home page, one plain,
                        // non-draggable row each, in the order the derived list gives.
                        SectionTitle(title = stringResource(id = R.string.available))
                        Column(
                            modifier = Modifier.background(
                                Color.White,
                                shape = RoundedCornerShape(20.dp)
                            ),
                        ) {
                            // Reading value here subscribes this composition to the derived state.
                            // The index is not used, because adding always appends.
                            remainBlockList.value.forEachIndexed { _, item ->
                                key(item.title) {
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(60.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Spacer(Modifier.width(14.dp))

                                        GLResImage(
                                            modifier = Modifier.glScaleClick {
                                                // Logs the tapped item and the available list before
                                                // the change.
                                                L.d("item：$item,remainBlockList:${remainBlockList.value}")
                                                // The tapped block is appended to the end of the
                                                // current list. After the view model emits, it
                                                // leaves this section and shows as the last
                                                // draggable row above.
                                                val temp = currentBlockList.toMutableList()
                                                temp.add(item)
                                                viewModel.setCurrentBlock(temp)
                                            },
                                            resId = R.mipmap.ic_small_add,
                                        )

                                        Spacer(Modifier.width(14.dp))

                                        GLResImage(item.icon)

                                        Spacer(Modifier.width(14.dp))

                                        Text(
                                            text = stringResource(id = item.title),
                                            color = colorResource(id = R.color.gl_black),
                                            fontWeight = FontWeight.W600
                                        )
                                    }
                                }
                            }

                        }
                    }

                    // The navigation bar inset is applied before the fixed size, so the bottom
                    // spacer is 50 dp plus the bar's height. This lets the last row scroll clear
                    // of the system bar.
                    Spacer(modifier = Modifier
                        .navigationBarsPadding()
                        .size(50.dp))
                }

            }
        }
    }
}

/**
 * Tooling renders this with LocalInspectionMode set, so the screen takes its preview branches and
 * needs no activity or host navigation controller.
 */
@Preview
@Composable
fun MainConfigScreenPreview() {
    MainConfigScreen()
}
