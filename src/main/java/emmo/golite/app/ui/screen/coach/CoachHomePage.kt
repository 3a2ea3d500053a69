/*
 * Builds the AI coach home screen: a title bar with a trainer switch and a menu, a banner, the
 * current trainer's image, a message field with a send button, suggestion tags, and a how-to link.
 * Both typed text and tapped suggestions go through createCheckedRoom. That function checks the
 * title with RoomNameCheck, creates an AIChatRoom for the trainer captured at call time, and
 * navigates to the chat detail route. The shared checkingTitle state and the input text together
 * drive the title flag, which dims and blocks sending while a check runs. In inspection mode a
 * locally remembered nav controller and a fixed trainer stand in for the real ones.
 */
package emmo.golite.app.ui.screen.coach

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.db.AIChatRoom
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.navigateToVip
import emmo.golite.app.network.RoomNameCheck
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLDarkBackground
import emmo.golite.app.view.GLDropdownItemData
import emmo.golite.app.view.GLMessageTextField
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleImageButton
import emmo.golite.app.view.GLStyleDropdownListMenu
import emmo.golite.app.view.GLTitleBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the screen state (trainer, input text, check-in-progress flag, menu visibility) and passes
 * it into createCheckedRoom, so the UI and the coroutine work on the same MutableState objects.
 */
@Composable
fun CoachHomePage() {
    val isInspection = LocalInspectionMode.current
    // In inspection mode the page gets its own controller from rememberNavController, so the click
    // lambdas still have a NavHostController to call.
    val navController = if (isInspection) rememberNavController() else LocalNavController.current
    // The first value is read synchronously during the first composition, so the trainer image
    // shows right away instead of after the effect below runs.
    val trainer = remember {
        mutableStateOf(if (isInspection) AITrainer.TRIANGLE_MAN else AITrainer.getTrainer())
    }

    if (!isInspection) {
        // LaunchedEffect(Unit) runs once each time the page enters composition and reads the
        // trainer again, overwriting the value chosen at remember time. It is skipped in
        // inspection mode, so previews keep TRIANGLE_MAN.
        LaunchedEffect(Unit) {
            trainer.value = AITrainer.getTrainer()
        }
    }

    val inputText = remember { mutableStateOf("") }
    // Set to true by createCheckedRoom while the name check and room creation run, and reset in
    // its finally block.
    val checkingTitle = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // title is true when sending must be blocked: the input is blank or a check is running. For
    // example, input "   " gives isNotBlank false, so title is true, the send icon is drawn at 0.5
    // alpha, and both send paths do nothing.
    val title = !inputText.value.isNotBlank() || checkingTitle.value
    val showMoreMenuDropdown = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // No back icon is shown and onBack is empty, because this page is reached as a home
        // screen.
        GLTitleBar(
            style = BackIconStyle.None,
            onBack = {},
            customCenter = {
                Text(
                    text = stringResource(R.string.ai_coach_title),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
            },
            customRight = {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The pill opens the SelectCoach route. The chosen trainer is picked up again
                    // through AITrainer.getTrainer() when this page re-enters composition.
                    Row(
                        modifier = Modifier
                            .height(40.dp)
                            .glScaleClick { navController.navigate(Screen.SelectCoach.createRoute(true)) }
                            .clip(CircleShape)
                            .background(CoachColor.cardBg)
                            .padding(start = 4.dp, end = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        GLResImage(
                            resId = R.mipmap.ic_switch,
                            modifier = Modifier.size(32.dp),
                        )
                        Text(
                            text = stringResource(R.string.ai_coach_switch_trainer),
                            color = Color.White,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    // The Box gives the dropdown the same top-start anchor as the config button,
                    // so the menu opens from that button.
                    Box(contentAlignment = Alignment.TopStart) {
                        GLScaleImageButton(
                                onClick = { showMoreMenuDropdown.value = true },
                            iconRes = R.mipmap.ic_config,
                            modifier = Modifier.size(40.dp),
                        )
                        // Visibility is driven only by showMoreMenuDropdown: the button sets it
                        // true and onDismissRequest sets it false. The "how to use" entry builds
                        // the same Web route as the underlined link at the bottom of the page.
                        GLStyleDropdownListMenu(
                                expanded = showMoreMenuDropdown.value,
                            onDismissRequest = { showMoreMenuDropdown.value = false },
                            items = listOf(
                                GLDropdownItemData(
                                    text = stringResource(R.string.ai_coach_menu_history),
                                    iconRes = R.mipmap.ic_menu_history,
                                    iconTint = Color.White,
                                    onClick = {
                                        navController.navigate(Screen.AIHistory.route)
                                    },
                                ),
                                GLDropdownItemData(
                                    text = stringResource(R.string.ai_coach_menu_preferences),
                                    iconRes = R.mipmap.ic_menu_preference,
                                    iconTint = Color.White,
                                    onClick = {
                                        navController.navigate(Screen.AIPreference.route)
                                    },
                                ),
                                GLDropdownItemData(
                                    text = stringResource(R.string.ai_coach_menu_how_to_use),
                                    iconRes = R.mipmap.ic_menu_howto,
                                    iconTint = Color.White,
                                    onClick = {
                                        navController.navigate(
                                            Screen.Web.createRoute(
                                                assetPath = "ai_usage_html/aiusage.html",
                                                darkMode = true,
                                                loadDelay = 300L,
                                            ),
                                        )
                                    },
                                ),
                            ),
                            isDark = true,
                        )
                    }
                }
            },
        )

        // weight(1f) gives this column all the height left between the title bar and the bottom
        // link. verticalScroll plus imePadding let the input row be scrolled into view above the
        // keyboard.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .imePadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.weight(1f))
            BannerView()
            Spacer(modifier = Modifier.height(8.dp))
            // zIndex(-1) draws the image under the input row. The 15dp offset and the pull-up on
            // the input row below make the two overlap, and without it the image would cover the
            // top of the field.
            GLResImage(
                resId = trainer.value.homeImageRes,
                modifier = Modifier
                    .width(135.dp)
                    .height(131.dp)
                    .zIndex(-1f)
                    .offset(y = 15.dp),
                scale = ContentScale.Fit,
            )
            // The layout below pulls the input row up by 20dp so it overlaps the trainer image.
            // Clipped before the background and bordered with the same 25dp shape, so the fill and
            // the outline share the rounded corners.
            Row(
                modifier = Modifier
                    .layout { measurable, constraints ->
                        val pull = 20.dp.roundToPx()
                        // Measured with the incoming constraints, so the placeable includes the
                        // horizontal padding, clip, background and border applied after this
                        // modifier.
                        val placeable = measurable.measure(constraints)
                        // The reported height is shortened by the pull, never below zero. For
                        // example, a 50dp row with a 20dp pull reports 30dp, and the Spacer below
                        // starts 20dp higher. A row shorter than the pull reports 0.
                        layout(placeable.width, (placeable.height - pull).coerceAtLeast(0)) {
                            // A negative y draws the row above its own slot, into the bottom of
                            // the trainer image. The image's zIndex(-1) keeps it underneath.
                            placeable.place(0, -pull)
                        }
                    }
                    .padding(horizontal = 48.dp)
                    .fillMaxWidth()
                        .clip(RoundedCornerShape(25.dp))
                        .background(CoachColor.cardBg)
                        .border(1.dp, InputBorder, RoundedCornerShape(25.dp)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The field grows to fill the row next to the send button. The IME Send action and
                // the button both use the same title guard and call createCheckedRoom with the
                // current text.
                GLMessageTextField(
                    value = inputText.value,
                    onValueChange = { inputText.value = it },
                    modifier = Modifier.weight(1f),
                    minHeight = 50.dp,
                    textStyle = TextStyle(
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.W600,
                    ),
                    placeholder = stringResource(R.string.ai_coach_input_hint),
                    placeholderStyle = TextStyle(
                        color = CoachColor.textSecondary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W600,
                    ),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                    keyboardActions = KeyboardActions(
                        onSend = {
                            if (!title) {
                                // inputText is passed so the field can be cleared after
                                // navigation, but only while it still equals the sent text.
                                createCheckedRoom(scope, checkingTitle, trainer, navController, inputText, inputText.value)
                            }
                        },
                    ),
                )
                // The alpha makes the disabled state visible. The click is still received but
                // ignored while title is true.
                Box(
                    modifier = Modifier
                        .padding(end = 6.dp)
                        .size(38.dp)
                        .alpha(if (title) 0.5f else 1f)
                        .glScaleClick {
                            if (!title) {
                                createCheckedRoom(scope, checkingTitle, trainer, navController, inputText, inputText.value)
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    GLResImage(
                        resId = R.mipmap.ic_coach_send,
                        modifier = Modifier.size(38.dp),
                    )
                }
            }
            Spacer(modifier = Modifier.height(20.dp))
            // Suggestion taps skip the title check, so they work even with an empty field. The
            // checkingTitle guard inside createCheckedRoom still stops a second room from being
            // created while one check is running. The localized title string and the enum name of
            // the suggestion's range are sent, and the range ends up as dataRange in the chat
            // route.
            AISuggestTags(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 32.dp),
                onSelect = { suggest: AISuggest ->
                    createCheckedRoom(
                        scope = scope,
                        checkingTitle = checkingTitle,
                        trainer = trainer,
                        navController = navController,
                        inputText = inputText,
                        title = F.app.getString(suggest.titleRes),
                        range = suggest.range.name,
                    )
                },
                onVipClick = {
                    navController.navigateToVip()
                },
            )
            Spacer(modifier = Modifier.weight(2f))
        }
        // The 109dp bottom padding is added on top of the navigation bar inset, so the link stays
        // at the same distance above the system bar on every device.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(bottom = 109.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                modifier = Modifier.glScaleClick {
                    navController.navigate(
                        Screen.Web.createRoute(
                            assetPath = "ai_usage_html/aiusage.html",
                            darkMode = true,
                            loadDelay = 300L,
                        ),
                    )
                },
                text = stringResource(R.string.ai_coach_how_to_use),
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 12.sp,
                fontWeight = FontWeight.W500,
                textDecoration = TextDecoration.Underline,
            )
        }
    }
}

/**
 * Shows a speech-bubble banner. The background image is stretched with FillBounds to the text row
 * plus its 15dp/3dp padding, so the bubble's size follows the banner text.
 */
@Composable
private fun BannerView() {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .paint(
                    painter = painterResource(R.mipmap.ic_coach_answer_bg),
                    contentScale = ContentScale.FillBounds,
                )
                .padding(horizontal = 15.dp, vertical = 3.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The offset moves the tail 9dp below the bubble's bottom edge without changing the
            // Box's measured size, so the tail hangs outside the bubble.
            GLResImage(
                resId = R.mipmap.ic_coach_answer_triangle,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .offset(y = 9.dp),
            )
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.ai_coach_banner_title),
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
                Spacer(modifier = Modifier.width(4.dp))
                // The star is tinted white to match the banner text beside it.
                GLResImage(
                    resId = R.mipmap.ic_coach_answer_star,
                    modifier = Modifier.size(14.dp),
                    color = Color.White,
                )
            }
        }
    }
}

/**
 * Pill-shaped tag, 28dp high, with a translucent dark fill and a faint circular border. The click
 * modifier comes before clip, so the scale effect covers the whole pill.
 */
@Composable
private fun QuickTagItem(
    text: String,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .height(28.dp)
            .glScaleClick { onClick() }
            .clip(CircleShape)
            .background(Color(0xFF414040).copy(alpha = 0.84f))
            .border(1.2.dp, Color(0xFF696969).copy(alpha = 0.2f), CircleShape)
            .padding(horizontal = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 12.sp,
        )
    }
}

/**
 * LocalInspectionMode is true here, so CoachHomePage uses a local nav controller and TRIANGLE_MAN
 * and skips the trainer effect. The dark background stands in for the screen behind the page.
 */
@Preview
@Composable
fun CoachHomePagePreview() {
    GLDarkBackground(modifier = Modifier.fillMaxSize()) {
        CoachHomePage()
    }
}

/**
 * Starts at most one name check and room creation at a time, then navigates to the new chat. It
 * returns at once if a check is already running or the title is blank. If the check rejects the
 * title, nothing is created and the user stays on this page.
 */
private fun createCheckedRoom(
    scope: CoroutineScope,
    checkingTitle: MutableState<Boolean>,
    trainer: MutableState<AITrainer>,
    navController: NavHostController,
    inputText: MutableState<String>,
    title: String,
    range: String? = null,
) {
    if (checkingTitle.value || title.isBlank()) return
    // The trainer is read before the coroutine starts, so switching trainers during the check does
    // not change which trainer the room is created for.
    val trainerType = trainer.value
    // Setting the flag before launch blocks a second call made in the same frame, since launch
    // only schedules the coroutine body.
    checkingTitle.value = true
    scope.launch {
        try {
            // A rejected title ends the coroutine early. The finally block still clears the flag,
            // so the user can edit and send again.
            if (!RoomNameCheck.allows(title)) {
                return@launch
            }
            // The trainer's rawValue is stored with the room, and the room's uuid keys the chat
            // detail route.
            val room = AIChatRoom.createRoom(title, trainerType.rawValue)
            navController.navigate(
                Screen.AIChatDetail.createRoute(
                    roomUuid = room.uuid,
                    title = title,
                    dataRange = range,
                ),
            )
            // Clears the field only when it still holds the sent text. A suggestion title, or text
            // the user changed during the check, leaves the field as it is.
            if (inputText.value == title) {
                inputText.value = ""
            }
        } finally {
            // Runs on success, on early return and on exceptions alike, so the send button can
            // never stay disabled after a failed call.
            checkingTitle.value = false
        }
    }
}

private val InputBg = Color(0xFF2A2A2A)
/**
 * Outline colour of the input row, drawn with the same 25dp shape as its clip.
 */
private val InputBorder = Color(0xFF606060)
