/*
 * Builds the PK challenge detail page in Compose: a scrolling column shows an info card, a
 * penalties card and a rules card, with a fixed gradient and action button overlaid at the bottom.
 * The mode decides whether that button exists and what it does. In CREATE_PREVIEW, a click logs an
 * event and sends the room's fields to CreatePkViewModel. The create-success flow is collected
 * once when the screen enters composition. In JOIN_PREVIEW, a click calls PkViewModel.joinPkRoom,
 * and its callback pops the back stack twice. The sections are plain composables that read PkRoom
 * and User, and the preview renders the default VIEW_ONLY mode.
 */
package emmo.golite.app.ui.screen.pk

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.User
import emmo.golite.app.entity.net.result.PkRoom
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.utils.UploadEventManager
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLAvatar
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.LoadingDialog
import emmo.golite.app.viewmodel.CreatePkViewModel
import emmo.golite.app.viewmodel.PkViewModel
import emmo.golite.base.extensions.toYmdCN

/**
 * PK 挑战赛详情/预览页
 *
 * @param pkRoom  PK 赛信息
 * @param mode    页面模式：决定底部按钮行为
 * @param user    当前用户信息
 */
@Composable
fun PkDetailScreen(
    pkRoom: PkRoom,
    mode: PkDetailMode = PkDetailMode.VIEW_ONLY,
    user: User = F.user,
) {
    // In inspection mode (the IDE preview), a freshly remembered controller is used instead of
    // reading LocalNavController. This lets the preview render without a navigation host above it.
    val navController = if (LocalInspectionMode.current) {
        rememberNavController()
    } else {
        LocalNavController.current
    }

    // Both view models come from viewModel(), so they are scoped to the nearest
    // ViewModelStoreOwner and survive recomposition. createModel drives creation and the loading
    // dialog; pkModel handles joining.
    val createModel = viewModel<CreatePkViewModel>()
    val pkModel = viewModel<PkViewModel>()

    // 创建成功后返回两层（详情页和创建页）
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts this collector once for as long as the screen stays
        // composed.
        createModel.createSuccess.collect(PkCreateSuccessCollector(navController))
    }

    // GLBackground wraps only the page content; the LoadingDialog after it is emitted as a sibling
    // at the screen's top level.
    GLBackground(Modifier.fillMaxSize()) {
        Column(modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()) {
            GLTitleBar(
                title = stringResource(R.string.pk_detail_title),
                style = BackIconStyle.Back,
                onBack = { navController.popBackStack() },
            )

            // This Box stacks its children, so the bottom gradient and button, drawn after the
            // scrolling Column, sit on top of it instead of below it.
            Box(modifier = Modifier.fillMaxSize()) {
                // 可滚动内容区
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp)
                        .verticalScroll(rememberScrollState())
                        .navigationBarsPadding(),
                ) {
                    // The 20dp top gap is inside the scroll area, so it scrolls away with the
                    // content.
                    Spacer(Modifier.height(20.dp))
                    RoomInfo(pkRoom = pkRoom, ownerUserInfo = user)
                    // 惩罚说明卡片区域，使用 Box 确保装饰图片跟随卡片位置
                    Box {
                        // The card is drawn before the Row of circles, so the circles paint over
                        // its top edge. Box children stack in declaration order.
                        RoomPunishment(pkRoom = pkRoom)
                        // 悬于卡片顶部居中的装饰圆点，占卡片宽度 78% 均匀分布
                        Row(
                            modifier = Modifier
                                .fillMaxWidth(0.78f)
                                .align(Alignment.TopCenter)
                                .offset(y = (-11).dp),
                            horizontalArrangement = Arrangement.SpaceEvenly,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The -11dp offset is half of the 22dp circle size, so each circle
                            // sits centred on the card's top border. The nine circles share 78% of
                            // the card's width through SpaceEvenly: on a 343dp-wide card, that is
                            // about 267dp.
                            repeat(9) {
                                GLResImage(
                                    resId = R.mipmap.ic_pk_circle,
                                    modifier = Modifier.size(22.dp),
                                )
                            }
                        }
                    }
                    PkRulesSection()
                    // This 120dp tail spacer lets the end of the rules card scroll up past the
                    // 132dp bottom overlay, so it is not left hidden underneath.
                    Spacer(Modifier.height(120.dp))
                }

                // 底部按钮（预览模式显示，查看模式隐藏）
                if (mode != PkDetailMode.VIEW_ONLY) {
                    // 底部浅灰色渐变背景
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(132.dp)
                            .background(
                                Brush.verticalGradient(
                                    colors = listOf(Color(0x1AF4F4F4), Color(0xFFF4F4F4))
                                )
                            )
                            .align(Alignment.BottomCenter),
                    )

                    if (mode != PkDetailMode.VIEW_ONLY) {
                        Box(
                            modifier = Modifier
                                .navigationBarsPadding()
                                .padding(bottom = 25.dp)
                                .width(145.dp)
                                .height(62.dp)
                                .glScaleClick {
                                    // The outer guard already excludes VIEW_ONLY, so only the two
                                    // preview branches do work. The empty VIEW_ONLY branch keeps
                                    // the when exhaustive over the enum.
                                    when (mode) {
                                        PkDetailMode.CREATE_PREVIEW -> {
                                            // The event is logged as soon as the button is
                                            // clicked, before the request runs, so it is counted
                                            // whether or not creation succeeds.
                                            UploadEventManager.uploadEvent("PKCreate")
                                            // startDate and durationDays are String fields parsed
                                            // here. A non-numeric value makes toLong/toInt throw
                                            // inside the click handler. The preview data passes
                                            // epoch millis and "21", both of which parse.
                                            createModel.createPkRoom(
                                                pkRoom.pkName,
                                                pkRoom.startDate.toLong(),
                                                pkRoom.durationDays.toInt(),
                                                pkRoom.penalties,
                                            )
                                        }
                                        // JOIN_PREVIEW logs its own event name, so create and join
                                        // clicks can be told apart.
                                        PkDetailMode.JOIN_PREVIEW -> {
                                            UploadEventManager.uploadEvent("PKJoin")
                                            // 加入 PK 成功后返回两层
                                            pkModel.joinPkRoom(pkRoom.pkRoomId) {
                                                // Two pops leave both this detail page and the page
                                                // that opened it. The second pop only happens inside
                                                // the success callback passed to joinPkRoom.
                                                navController.popBackStack()
                                                navController.popBackStack()
                                            }
                                        }
                                        PkDetailMode.VIEW_ONLY -> {}
                                    }
                                }
                                .background(colorGLBlack, RoundedCornerShape(100.dp))
                                .align(Alignment.BottomCenter),
                        ) {
                            // This is the label picked for the button. VIEW_ONLY maps to the
                            // create string only to complete the when; that branch cannot render
                            // because of the guard above.
                            val buttonTextRes = when (mode) {
                                PkDetailMode.CREATE_PREVIEW -> R.string.pk_confirm_create
                                PkDetailMode.JOIN_PREVIEW -> R.string.pk_confirm_join
                                PkDetailMode.VIEW_ONLY -> R.string.pk_confirm_create
                            }
                            // The label is centred in the fixed 145×62dp pill. Long translations
                            // can wrap or clip rather than resize the button.
                            Text(
                                text = stringResource(buttonTextRes),
                                color = Color(0xFFFCA943),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.W600,
                                modifier = Modifier.align(Alignment.Center),
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialog reads only createModel.isShowLoading, so the join path does not drive it.
    // Dismissing the dialog only clears that flag and does not cancel any request.
    LoadingDialog(
        createModel.isShowLoading,
        stringResource(R.string.creating_team),
        onDismissRequest = { createModel.isShowLoading = false },
    )
}

// ─────────────────────────────────────────────────────────────────────────────
// PK 信息卡
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun RoomInfo(pkRoom: PkRoom, ownerUserInfo: User) {
    // The info card uses OverlayPosition.Bottom and the penalties card uses Top. These are the two
    // cards placed one above the other in the scroll column.
    DashedBorderBox(
        borderColor = Color(0xFFFFEA94),
        backgroundColor = Color(0xFFFFD31E),
        position = OverlayPosition.Bottom,
    ) {
        Spacer(Modifier.height(5.dp))
        // 头像区域（装饰图 + 发起人头像 + VS 图标）
        Box(modifier = Modifier.size(148.dp)) {
            // The first decoration image fills the 148dp box behind everything else. Later
            // children, such as the avatar, draw over it.
            GLResImage(
                resId = R.mipmap.ic_pk_avatar_decor_1,
            )
            // 发起人头像（居中叠在装饰图之上）
            GLAvatar(
                ownerUserInfo.safeUserAvatar(),
                Modifier
                    .size(82.dp)
                    .align(alignment = Alignment.Center),
            )
            // The second decoration is wrapped in its own Box only so it can be pinned to the
            // bottom-end corner of the 148dp avatar area.
            Box(
                modifier = Modifier.align(alignment = Alignment.BottomEnd),
            ) {
                GLResImage(
                    resId = R.mipmap.ic_pk_avatar_decor_2,
                    modifier = Modifier.size(64.dp),
                )
            }
            // The VS badge is declared last, so it draws above the avatar and both decorations at
            // the bottom centre.
            GLResImage(
                resId = R.mipmap.ic_pk_vs,
                modifier = Modifier
                    .width(51.dp)
                    .height(42.dp)
                    .align(Alignment.BottomCenter),
            )
        }

        Spacer(Modifier.height(16.dp))

        // 标题区：装饰图 + PK 名称 + 装饰图
        Row(
            modifier = Modifier.padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 24dp decoration image is placed on each side of the title.
            GLResImage(
                resId = R.mipmap.ic_pk_title_decor,
                modifier = Modifier.size(24.dp),
            )
            // The 220dp cap keeps a long PK name from pushing the right-hand decoration off the
            // row; longer names wrap instead.
            Text(
                text = pkRoom.pkName,
                color = Color(0xFFB36200),
                fontSize = 24.sp,
                fontWeight = FontWeight.W800,
                modifier = Modifier.widthIn(max = 220.dp),
            )
            GLResImage(
                resId = R.mipmap.ic_pk_title_decor,
                modifier = Modifier.size(24.dp),
            )
        }

        // The line below uses safeUserName(), so the sender's name comes from the User passed in,
        // which defaults to F.user.
        Spacer(Modifier.height(4.dp))

        // 来自发起人
        Text(
            text = stringResource(R.string.pk_challenge_from, ownerUserInfo.safeUserName()),
            color = Color(0x94B36200),
            fontSize = 14.sp,
            fontWeight = FontWeight.W500,
        )

        Spacer(Modifier.height(20.dp))

        // 数字区：天数（向下偏移）+ 单位，圆角粗体
        Row(verticalAlignment = Alignment.Bottom) {
            // durationDays is shown as its raw string. With Alignment.Bottom, the 7dp downward
            // offset shifts the 54sp number against the 30sp unit beside it.
            Text(
                text = pkRoom.durationDays,
                color = Color(0xFF573000),
                fontSize = 54.sp,
                fontFamily = fontRoundedHeavy,
                modifier = Modifier.offset(y = 7.dp),
            )
            Text(
                text = stringResource(R.string.pk_duration_unit),
                color = Color(0xFF573000),
                fontSize = 30.sp,
                fontFamily = fontRoundedHeavy,
            )
        }

        // The start date line parses startDate as a Long and formats it with toYmdCN before
        // appending the "start" string.
        Spacer(Modifier.height(5.dp))

        // 开始日期
        Text(
            text = "${pkRoom.startDate.toLong().toYmdCN()}${stringResource(R.string.start)}",
            color = Color(0xFFD39B3E),
            fontSize = 14.sp,
            fontWeight = FontWeight.W500,
        )

        // The 35dp bottom spacer is the card's own bottom padding inside the dashed box.
        Spacer(Modifier.height(35.dp))
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// 惩罚说明卡片
// ─────────────────────────────────────────────────────────────────────────────

/**
 * 惩罚说明卡片：标题 + 惩罚内容（居中，水平 padding 25）
 */
@Composable
fun RoomPunishment(pkRoom: PkRoom) {
    // The penalties card uses a semi-transparent orange background (alpha 0x80), so the page
    // background shows through it.
    DashedBorderBox(
        borderColor = Color(0xFFFF924E),
        backgroundColor = Color(0x80FF6A14),
        position = OverlayPosition.Top,
    ) {
        Spacer(Modifier.height(17.dp))
        Text(
            text = stringResource(R.string.pk_punishment),
            color = Color(0xFFF4F4F4),
            fontSize = 16.sp,
            fontFamily = fontRoundedHeavy,
        )
        Spacer(Modifier.height(20.dp))
        // The penalties text is free-form user input, centred and inset 25dp on each side so long
        // text wraps well inside the dashed border.
        Text(
            text = pkRoom.penalties,
            modifier = Modifier.padding(horizontal = 25.dp),
            color = Color(0xFFF4F4F4),
            fontWeight = FontWeight.W500,
            textAlign = TextAlign.Center,
        )
        // The 27dp gap keeps the last penalty line clear of the card's lower edge.
        Spacer(Modifier.height(27.dp))
    }
}

@Composable
fun PkRulesSection() {
    // Modifier order matters here. The vertical padding is applied before the shadow and
    // background, so it becomes the outer margin between cards. The trailing padding(16) is the
    // inner spacing around the text. clip = false lets the shadow spread outside the rounded
    // shape.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp)
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(28.dp),
                clip = false,
                ambientColor = Color.Black.copy(alpha = 0.2f),
                spotColor = Color.Black.copy(alpha = 0.2f)
            )
            .background(
                color = Color.White,
                shape = RoundedCornerShape(28.dp)
            )
            .padding(16.dp),
    ) {
        // The rules column has two groups: a scoring section of three RuleItems and a tips section
        // of three TipItems, each under a heavy 16sp heading.
        Column {

            // 规则标题
            Text(
                text = stringResource(R.string.pk_rules_title),
                color = colorGLBlack,
                fontSize = 16.sp,
                fontFamily = fontRoundedHeavy,
            )

            Spacer(Modifier.height(6.dp))

            // 规则项
            RuleItem(
                title = stringResource(R.string.pk_rules_weight_score_title),
                content = stringResource(R.string.pk_rules_score_weight),
                extra = stringResource(R.string.pk_rules_score_weight_formula),
            )

            RuleItem(
                title = stringResource(R.string.pk_rules_checkin_score_title),
                content = stringResource(R.string.pk_rules_checkin_score_desc),
                extra = null,
            )

            RuleItem(
                title = stringResource(R.string.pk_rules_score_result_title),
                content = stringResource(R.string.pk_rules_score_result_desc),
                extra = null,
            )

            // The 6dp gap, together with each RuleItem's own 4dp vertical padding, separates the
            // rule list from the tips heading.
            Spacer(Modifier.height(6.dp))

            // 温馨提示标题
            Text(
                text = stringResource(R.string.pk_rules_tips_title),
                color = colorGLBlack,
                fontSize = 16.sp,
                fontFamily = fontRoundedHeavy,
            )

            Spacer(Modifier.height(6.dp))

            // 温馨提示内容
            TipItem(stringResource(R.string.pk_rules_tips_1))
            // Tips are stacked directly with no spacing; their 20sp line height is the only
            // separation between them.
            TipItem(stringResource(R.string.pk_rules_tips_2))
            TipItem(stringResource(R.string.pk_rules_tips_3))

        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// 通用小组件：规则条目
// ─────────────────────────────────────────────────────────────────────────────

/** 规则条目：标题（14sp Medium）+ 正文 + 可选补充说明（14sp，行高 20sp） */
@Composable
fun RuleItem(title: String, content: String, extra: String?) {
    // The 4dp vertical padding on each item adds up to 8dp between consecutive RuleItems.
    Column(modifier = Modifier.padding(vertical = 4.dp)) {
        Text(
            text = title,
            color = colorGLBlack,
            fontSize = 14.sp,
            fontWeight = FontWeight.W500,
        )
        Text(
            text = content,
            color = colorGLBlack,
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )
        // Only null skips the third Text; an empty string still adds an empty Text.
        if (extra != null) {
            Text(
                text = extra,
                color = colorGLBlack,
                fontSize = 14.sp,
                lineHeight = 20.sp,
            )
        }
    }
}

/** 温馨提示条目：14sp，行高 20sp */
@Composable
fun TipItem(text: String) {
    // TipItem has the same style as the RuleItem body text, so tips and rule text read alike.
    Text(
        text = text,
        color = colorGLBlack,
        fontSize = 14.sp,
        lineHeight = 20.sp,
    )
}
// ─────────────────────────────────────────────────────────────────────────────
// Preview
// ─────────────────────────────────────────────────────────────────────────────

@Composable
@Preview
fun PkDetailScreenPreview() {
    // The preview leaves mode at VIEW_ONLY, so it shows no bottom button or gradient. The
    // penalties string is long so that centred wrapping can be checked. startDate is the current
    // time in millis as a string, so the toLong parse in RoomInfo succeeds.
    PkDetailScreen(
        pkRoom = PkRoom(
            pkName = "Test PK",
            penalties = "跑10圈跑10圈跑10圈跑10圈跑10圈跑10圈跑10圈",
            startDate = System.currentTimeMillis().toString(),
            durationDays = "21",
        ),
        user = User(username = "Tester", avatarUrl = ""),
    )
}
