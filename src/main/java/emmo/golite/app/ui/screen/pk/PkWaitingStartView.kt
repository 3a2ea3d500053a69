/*
 * Renders the PK room screen shown before the match starts. It shows a top bar, a weight pager, a
 * card with both avatars, the room name, start date and countdown, the penalty block with a row of
 * rings over its top edge, and buttons to view the rules and to disband the room. Room and
 * opponent data come from PKLocalStore.pkResultFlow collected as state, and inspection mode swaps
 * in fixed sample values so the preview renders without a store or nav host. Disbanding opens a
 * GlobalDialog bottom sheet, which is dismissed on confirm before viewModel.cancelPkRoom is
 * called.
 */
package emmo.golite.app.ui.screen.pk

import android.util.Log
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.User
import emmo.golite.app.entity.net.result.PkRoom
import emmo.golite.app.entity.net.result.PkRoomBothWeightItem
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLBlack30
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.utils.pk.PKLocalStore
import emmo.golite.app.view.GLAvatar
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.dialog.BottomConfirmDialog
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.app.view.dialog.GlobalDialogItem
import emmo.golite.app.viewmodel.PkViewModel
import emmo.golite.base.extensions.toYmdCN
import emmo.golite.base.view.CustomBottomSheet

@Composable
fun PkWaitingStartView(viewModel: PkViewModel) {
    // inspect is true inside the Compose preview, and each data source below branches on it, so
    // previews get sample data and a fresh nav controller instead of reading LocalNavController.
    val inspect = LocalInspectionMode.current
    val navController = if (inspect) rememberNavController()
    else LocalNavController.current
    // Starts from the store's current result, the one whose status chose this view.
    val result = PKLocalStore.pkResultFlow.collectAsState()
    // When the result, its pkTotalMsg or its pkRoom is null, an empty PkRoom() is used, so later
    // reads never handle a null room.
    val room = if (inspect) PkRoom(
        pkName = "Test PK",
        penalties = "跑10圈跑10圈跑10圈跑10圈跑10圈跑10圈跑10圈",
        startDate = "${System.currentTimeMillis()}",
        endDate = "${System.currentTimeMillis() / 1000}",
        countdownDays = "21",
        pkRoomId = "123456"
    ) else result.value?.pkTotalMsg?.pkRoom ?: PkRoom()
    val startDate = room.startDate
    val endDate = room.endDate
    // remember keeps the selected timestamp across recompositions; it starts at the current time
    // and only onDateClick changes it.
    var selectedDay = remember { mutableStateOf(System.currentTimeMillis()) }
    val userReward = emptyList<PkRoomBothWeightItem>()

    val ownerUser = F.user
    // The opponent is whichever side is not the signed-in user. For example, if F.user.userId and
    // room.ownerUserId are both "A", opponentUserInfo is shown; otherwise the user joined the room
    // and ownerUserInfo is shown. Missing info falls back to an empty User().
    val opponentUser = if (ownerUser.userId == room.ownerUserId) {
        if (inspect) User()
        else result.value?.pkTotalMsg?.opponentUserInfo ?: User() // current user owns the room
    } else {
        if (inspect) User()
        else result.value?.pkTotalMsg?.ownerUserInfo ?: User() // current user joined the room
    }

    Column(modifier = Modifier.fillMaxSize()) {
        PkTopBar()

        // The pager highlights selectedDate, and a day click writes that day's timestamp back into
        // selectedDay, which recomposes the pager with the new selection.
        PkWeightPager(
            startDate = startDate,
            endDate = endDate,
            weightList = userReward,
            selectedDate = selectedDay.value,
            onDateClick = { data ->
                selectedDay.value = data.timestamp
                Log.d("PkInProgressView", "Selected date: ${data.timestamp}")
            }
        )

        Spacer(Modifier.height(25.dp))

        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxSize()
        ) {
            RoomCard(pkRoom = room, ownerUser, opponentUser)

            // The Box stacks the ring row on top of RoomPunishment instead of placing it below.
            Box {
                RoomPunishment(room)

                val size = 22.dp
                // The row is aligned to the top centre and shifted up by half the ring size (11dp
                // of 22dp), so each ring straddles the penalty block's top edge. It spans 78% of
                // the width, with SpaceEvenly giving equal gaps between rings.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(0.78f)
                        .align(Alignment.TopCenter)
                        .offset(y = -(size / 2)),
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    // Nine identical rings are drawn; index is not read.
                    for (index in 0 until 9) {
                        GLResImage(
                            resId = R.mipmap.ic_pk_circle,
                            modifier = Modifier.size(size)
                        )
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            Row(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
            ) {
                GreyButton(
                    text = stringResource(R.string.view_rules),
                    icon = R.mipmap.ic_hint,
                    onClick = {
                        navController.navigate(Screen.PkRules.route)
                    }
                )

                Spacer(Modifier.width(20.dp))

                // dialog is declared lateinit because the lambdas passed to GlobalDialog.show
                // refer to the item that show returns. Those lambdas only run on dismiss, close or
                // confirm, after the assignment has finished. onAnimEnd is forwarded as the
                // sheet's show flag.
                GreyButton(
                    text = stringResource(R.string.disband_team),
                    icon = R.mipmap.ic_cancel_pk,
                    onClick = {
                        lateinit var dialog: GlobalDialogItem
                        dialog = GlobalDialog.show { onAnimEnd ->
                            CustomBottomSheet(
                                show = onAnimEnd,
                                onDismiss = { GlobalDialog.dismiss(dialog) },
                            ) {
                                // On confirm, the sheet is dismissed first and then the view model
                                // is asked to cancel the room by pkRoomId, with
                                // R.string.disband_success passed along as a string resource id.
                                BottomConfirmDialog(
                                    title = loadStringRes(R.string.confirm_disband_pk_title),
                                    message = loadStringRes(R.string.confirm_disband_pk_subtitle),
                                    noText = loadStringRes(R.string.think_again),
                                    onClose = { GlobalDialog.dismiss(dialog) },
                                    yesText = loadStringRes(R.string.confirm_disband),
                                    onConfirm = {
                                        GlobalDialog.dismiss(dialog)
                                        viewModel.cancelPkRoom(room.pkRoomId, R.string.disband_success)
                                    },
                                )
                            }
                        }
                    }
                )
            }
        }
    }
}

/**
 * Draws a pill button with an icon and a label, both tinted with color (default colorGLBlack30).
 * glScaleClick comes before background and padding, so the whole white pill, including its 16dp by
 * 8dp inner padding, responds to clicks.
 */
@Composable
fun GreyButton(
    text: String,
    @DrawableRes icon: Int,
    color: Color = colorGLBlack30,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Row(
        modifier = modifier
            .glScaleClick {
                onClick()
            }
            .background(
                color = Color.White,
                shape = RoundedCornerShape(30.dp)
            )
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        GLResImage(
            resId = icon,
            modifier = Modifier.size(23.dp),
            color = color
        )

        Spacer(Modifier.width(2.dp))

        Text(
            text = text,
            color = color,
            fontSize = 15.sp,
            fontWeight = FontWeight.W500
        )
    }
}

/**
 * Draws a yellow card with a dashed border. It shows user on the left and opponentUser on the
 * right, with a VS badge between them, then the room name, the start date and the number of days
 * until the start.
 */
@Composable
fun RoomCard(
    pkRoom: PkRoom,
    user: User,
    opponentUser: User
) {
    DashedBorderBox(
        backgroundColor = Color(0xFFFFEA94),
        borderColor = Color(0xFFFFD31E),
        position = OverlayPosition.Bottom,
    ) {
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(Modifier.height(18.dp))

                Box {
                    Row {
                        // Each avatar sits centred at 56dp inside a 95dp decorative frame drawn
                        // beneath it in the same Box.
                        Box(
                            modifier = Modifier.size(95.dp)
                        ) {
                            GLResImage(
                                resId = R.mipmap.ic_pk_avatar_decor_1,
                                modifier = Modifier.fillMaxSize()
                            )
                            GLAvatar(
                                avatarUrl = user.safeUserAvatar(),
                                modifier = Modifier
                                    .size(56.dp)
                                    .align(Alignment.Center)
                            )
                        }

                        Spacer(Modifier.width(12.dp))

                        Box(
                            modifier = Modifier.size(95.dp)
                        ) {
                            GLResImage(
                                resId = R.mipmap.ic_pk_avatar_decor_1,
                                modifier = Modifier.fillMaxSize()
                            )
                            GLAvatar(
                                avatarUrl = opponentUser.safeUserAvatar(),
                                modifier = Modifier
                                    .size(56.dp)
                                    .align(Alignment.Center)
                            )
                        }
                    }

                    // The badge is aligned to the bottom centre of the Box that wraps the avatar
                    // row, so it overlaps the 12dp gap between the two frames, raised 5dp by its
                    // bottom padding.
                    GLResImage(
                        resId = R.mipmap.ic_pk_vs,
                        modifier = Modifier
                            .padding(bottom = 5.dp)
                            .width(51.dp)
                            .height(42.dp)
                            .align(Alignment.BottomCenter)
                    )
                }

                Spacer(Modifier.height(16.dp))

                Row(
                    modifier = Modifier.padding(horizontal = 20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    GLResImage(
                        resId = R.mipmap.ic_pk_title_decor,
                        modifier = Modifier.size(24.dp)
                    )

                    // widthIn caps the name at 220dp, so a long name wraps instead of pushing the
                    // trailing decor icon off the row.
                    Text(
                        text = pkRoom.pkName,
                        modifier = Modifier.widthIn(max = 220.dp),
                        color = Color(0XFFB36200),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.W800
                    )

                    GLResImage(
                        resId = R.mipmap.ic_pk_title_decor,
                        modifier = Modifier.size(24.dp)
                    )
                }

                Spacer(Modifier.height(4.dp))

                // startDate must be a numeric string because toLong() throws on any other text.
                // The number is formatted by toYmdCN, and the localized start suffix is appended
                // to it.
                Text(
                    text = pkRoom.startDate.toLong().toYmdCN() + stringResource(R.string.start),
                    color = Color(0XFFD39B3E),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W500
                )

                Spacer(Modifier.height(28.dp))

                Row(
                    verticalAlignment = Alignment.Bottom
                ) {
                    // An empty countdownDays is shown as "0". With Bottom alignment, the 54sp
                    // number is lifted 3dp, and the label's 12dp bottom padding raises it to sit
                    // level with the digits.
                    Text(
                        text = pkRoom.countdownDays.ifEmpty { "0" },
                        modifier = Modifier.offset(y = -(3.dp)),
                        color = Color(0XFF573000),
                        fontSize = 54.sp,
                        fontFamily = fontRoundedHeavy,
                        lineHeight = 54.sp
                    )

                    Spacer(Modifier.width(4.dp))

                    Text(
                        text = stringResource(R.string.days_until_pk_start),
                        modifier = Modifier.padding(bottom = 12.dp),
                        color = Color(0XFF573000),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W800
                    )
                }

                Spacer(Modifier.height(28.dp))
            }
        }
    }
}

/**
 * The preview builds PkViewModel directly. Because inspection mode is on, the view renders sample
 * room and user data and uses a nav controller it remembers itself.
 */
@Preview("PkWaitingStartView")
@Composable
fun PkWaitingStartViewPreview() {
    PkWaitingStartView(PkViewModel())
}
