/*
 * Provides the app's shared Compose building blocks: switches, segmented controls, text fields,
 * weight labels, images, a loading dialog, dropdown menus, backgrounds, buttons and text boxes.
 * Most are thin wrappers that fix colours, sizes and fonts over Material 3, Foundation or Coil
 * components and pass the caller's callbacks through, several of them calling
 * GLUtil.vibratorAndSound first. The dropdowns are layered: GLDropdownMenu and GLStyleDropdownMenu
 * own the container and optional title, while the index-based, list and grouped variants fill it
 * with items and dividers and close the menu after an item's callback. Both weight components read
 * LocalAppConfig; GLView is the only function here that keeps its own remembered animation state.
 */
package emmo.golite.app.view

import android.content.Context
import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.allowHardware
import coil3.request.crossfade
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.constant.WeightUnit
import emmo.golite.app.entity.AppConfig
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.expand.glClick
import emmo.golite.app.expand.glDecimal
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.extensions.shake
import emmo.golite.app.ui.LocalAppConfig
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack30
import emmo.golite.app.ui.theme.colorGLDarkBg
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.utils.GLUtil
import emmo.golite.base.view.segment.SegmentedControlItem
import emmo.golite.base.view.segment.SegmentedControlPropertiesDefault
import emmo.golite.base.view.segment.ShortSegmentedControl
import java.io.File
import kotlinx.coroutines.launch

/**
 * Material 3 Switch with fixed track colours for each state, white thumbs and no border.
 * scale(0.85f) shrinks only the drawing, so the switch still takes its full unscaled layout space.
 * It holds no checked state of its own and shows whatever checked the caller passes.
 */
@Composable
fun GLSwitch(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    val switchColor = SwitchDefaults.colors(
        checkedThumbColor = Color.White,
        checkedTrackColor = Color(0xFFFCAA43),
        checkedBorderColor = Color.Transparent,
        uncheckedThumbColor = Color.White,
        uncheckedTrackColor = Color(0xFFE9E9EA),
        uncheckedBorderColor = Color.Transparent,
    )
    Switch(
        checked = checked,
        onCheckedChange = {
            GLUtil.vibratorAndSound(F.app)
            onCheckedChange(it)
        },
        modifier = Modifier.scale(0.85f),
        // A non-null thumb content keeps the thumb at full size in both states
        thumbContent = {},
        colors = switchColor
    )
}

/**
 * Default parameters are evaluated in order, so the two colour defaults can read isWhite. isWhite
 * switches to a darker track and white labels and drops the indicator shadow; passing either
 * colour explicitly overrides only that colour.
 */
@Composable
fun GLSegmented(
    items: List<String>,
    selectedIndex: Int,
    isWhite: Boolean = false,
    unselectedBgColor: Color = if (isWhite) Color(0xFF232323) else Color(0xFFF5F5F5),
    selectedBgColor: Color = if (isWhite) Color(0xFF393A3C) else Color.White,
    onSelected: (Int) -> Unit
) {
    // Every tap plays the vibration and sound before onSelected gets the index. The track is
    // unselectedBgColor and the slider under the selected item is selectedBgColor; the control is
    // 30dp tall.
    ShortSegmentedControl(
        items = items.map { SegmentedControlItem(it) },
        selectedIndex = selectedIndex,
        properties = SegmentedControlPropertiesDefault.values().copy(
            containerBackgroundColor = unselectedBgColor,
            containerPadding = 2.5.dp,
            itemHeight = 25.dp,
            indicatorElevation = 2.dp,
            indicatorShadowColor = if (isWhite) Color.Transparent else Color(0x4D000000),
            indicatorColor = selectedBgColor,
            containerCornerRadius = 9.dp,
            indicatorRadius = 6.5.dp,
            labelFontSize = 13.sp,
            labelFontWeight = FontWeight.W700,
            labelColor = if (isWhite) Color.White else colorResource(R.color.gl_black),
            labelUnSelectedColor = if (isWhite) Color.White.copy(alpha = 0.3f) else Color(0xFFA0ACB6),
        ),
        onItemSelected = {
            GLUtil.vibratorAndSound(F.app)
            onSelected(it)
        },
    )
}

/**
 * Single-line pill field with centred text. The value always comes from the caller, so typing only
 * shows up if onTextChange feeds it back into text. The suffix slot is always filled, even when
 * suffix is empty.
 */
@Composable
fun GLOutlinedTextField(
    text: String,
    placeholder: String = "",
    suffix: String = "",
    textColor: Color = colorResource(R.color.gl_black),
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    backgroundColor: Color = Color.White,
    elevated: Boolean = true,
    modifier: Modifier = Modifier,
    onTextChange: (String) -> Unit,
) {
    // RoundedCornerShape shrinks corner sizes that are too large for the bounds, so
    // Int.MAX_VALUE.dp gives semicircular ends at any field height.
    val shape = RoundedCornerShape(Int.MAX_VALUE.dp)
    // The caller's modifier comes first, then the optional shadow, then the background. Shadow and
    // background share the pill shape, so the shadow follows the outline. The unfocused border is
    // transparent, so the orange border only appears while the field has focus.
    OutlinedTextField(
        value = text,
        onValueChange = { onTextChange(it) },
        modifier = modifier.then(if (elevated) Modifier.shadow(
            elevation = 4.dp,
            shape = shape,
            spotColor = Color.Black.copy(alpha = 0.2f),
            ambientColor = Color.Black.copy(alpha = 0.2f),
        ) else Modifier).background(backgroundColor, shape),
        textStyle = TextStyle(
            color = textColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Center,
        ),
        placeholder = {
            Text(
                text = placeholder,
                modifier = Modifier.fillMaxWidth(),
                style = TextStyle(
                    fontSize = 15.sp,
                    color = colorResource(R.color.gl_black_30),
                    fontWeight = FontWeight.W600,
                    textAlign = TextAlign.Center,
                ),
            )
        },
        suffix = {
            Text(
                text = suffix,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                color = colorResource(R.color.gl_black_40),
                fontFamily = fontRoundedMedium,
            )
        },
        singleLine = true,
        shape = shape,
        colors = OutlinedTextFieldDefaults.colors(
            cursorColor = colorResource(R.color.gl_orange),
            focusedBorderColor = colorResource(R.color.gl_orange),
            unfocusedBorderColor = Color.Transparent
        ),
        keyboardOptions = keyboardOptions,
    )
}

/**
 * Converts the kilogram value with kg2Unit, rounds it with glDecimal, and removes a trailing dot
 * followed only by zeros. A value with no dot, such as "100", is left unchanged. A value with a
 * non-zero digit after the dot, such as "60.50", is also left unchanged, because the pattern needs
 * the dot right before the zeros.
 */
@Composable
fun GLWeightText(
    kg: Double,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    style: TextStyle = TextStyle.Default,
) {
    val appConfig: AppConfig = LocalAppConfig.current
    // Drop trailing zeros after the decimal point, e.g. "60.0" -> "60"
    Text(
        text = "([.]0+)$".toRegex().replace(kg.kg2Unit().glDecimal().toString(), ""),
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        textAlign = textAlign,
        style = style
    )
}

/**
 * Shows the label for the configured weight unit. Pair it with GLWeightText, which converts the
 * number to the same unit.
 */
@Composable
fun GLWeightUnitText(
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    fontFamily: FontFamily? = null,
    style: TextStyle = TextStyle.Default,
) {
    // In inspection mode (previews) the label comes from AppConfigProvider.previewAppConfig
    // instead of the composition local.
    val appConfig: AppConfig = if(LocalInspectionMode.current)  AppConfigProvider.previewAppConfig else  LocalAppConfig.current
    // A when used as a value must cover every case, so adding a WeightUnit value needs a matching
    // string here before the code compiles.
    val unit: String = when (appConfig.weightUnit) {
        WeightUnit.KG -> stringResource(id = R.string.kilogram_unit)
        WeightUnit.POUND -> stringResource(id = R.string.pound_unit)
        WeightUnit.JIN -> stringResource(id = R.string.jin_unit)
        WeightUnit.STONE -> stringResource(id = R.string.stone_unit)
    }
    Text(
        text = unit,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        textAlign = textAlign,
        style = style
    )
}

/**
 * Lays the text out as a Row of single-character Text items. animateContentSize animates the row's
 * size whenever the text changes length, instead of letting it jump.
 */
@Composable
fun AnimatedText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle(fontSize = 20.sp),
    duration: Int = 2600,
) {
    Row(
        modifier = modifier.animateContentSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ){
        // Each character gets its own Text, so the row's width is the sum of the separate glyph
        // widths.
        text.forEachIndexed { index, char ->
            Text(
                text = char.toString(),
                style = style
            )
        }
    }
}

/**
 * Vertical line that fills the parent's height. The padding comes before width and background, so
 * only the middle thickness is coloured. For example, thickness 0.5dp with horizontalPadding 4dp
 * takes 8.5dp of width, of which only the centre 0.5dp is painted.
 */
@Composable
fun GLVerticalDivider(
    color: Color = Color.LightGray,
    thickness: Dp = 0.5.dp,
    horizontalPadding: Dp = 0.dp
) {
    Box(
        modifier = Modifier
            .padding(start = horizontalPadding, end = horizontalPadding)
            .fillMaxHeight()
            .width(thickness)
            .background(color)
    ) {}
}

@Composable
fun GLImage(
    res: String,
    crossfade: Boolean = true,
    allowHardware: Boolean = true,
    scale: ContentScale = ContentScale.Crop,
    placeholder: Painter? = null,
    error: Painter? = null,
    modifier: Modifier = Modifier
) {
    // Non-empty values that are not http(s) URLs are treated as local file paths
    var data: Any = res
    if (!res.startsWith("http://") && !res.startsWith("https://") && res.isNotEmpty()) {
        data = Uri.fromFile(File(res))
    }
    // allowHardware(false) makes Coil decode to a software bitmap, which code that reads pixels
    // needs. contentDescription is null, so accessibility services skip the image.
    AsyncImage(
        model = ImageRequest.Builder(LocalContext.current)
            .data(data)
            .crossfade(crossfade)
            .allowHardware(allowHardware)
            .build(),
        modifier = modifier,
        contentDescription = null,
        placeholder = placeholder,
        error = error,
        contentScale = scale,
    )
}

/**
 * Draws a drawable or mipmap resource. A non-null color becomes ColorFilter.tint with its default
 * SrcIn blend, which keeps the image's alpha and replaces its colours with color.
 */
@Composable
fun GLResImage(
    resId: Int,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Fit,
    color: Color? = null
) {
    Image(
        painter = painterResource(resId),
        modifier = modifier,
        contentScale = scale,
        colorFilter = color?.let { ColorFilter.tint(it) },
        contentDescription = null,
    )
}

/**
 * The default avatar mipmap serves as both placeholder and error image. The circle clip comes
 * after the caller's modifier, so the caller's size sets the circle's diameter.
 */
@Composable
fun GLAvatar(avatarUrl: String, modifier: Modifier = Modifier) {
    GLImage(
        res = avatarUrl,
        placeholder = painterResource(R.mipmap.ic_default_avatar),
        error = painterResource(R.mipmap.ic_default_avatar),
        modifier = modifier.clip(CircleShape)
    )
}

/**
 * Modal loading box with a spinner above a message. The colour defaults are read from
 * MaterialTheme when the caller composes this function.
 */
@Composable
fun LoadingDialog(
    visible: Boolean,
    message: String = stringResource(id = R.string.loading),
    containerColor: Color = MaterialTheme.colorScheme.surface.copy(alpha = 0.92f),
    indicatorColor: Color = Color(0xFFEFAE4F),
    textColor: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    onDismissRequest: () -> Unit
) {
    // Returning before Dialog removes the dialog window entirely. Back press only calls
    // onDismissRequest, and taps outside are ignored, so the dialog stays until the caller sets
    // visible to false.
    if (!visible) return

    Dialog(
        onDismissRequest = { onDismissRequest() },
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false
        )
    ) {
        // widthIn caps the card at 280dp. The 24dp padding keeps the card away from the dialog
        // window's edges.
        Surface(
            modifier = Modifier
                .padding(24.dp)
                .widthIn(max = 280.dp),
            shape = RoundedCornerShape(16.dp),
            color = containerColor,
            shadowElevation = 6.dp
        ) {
            // The 90dp minimum width keeps the card from shrinking to the spinner's 36dp when the
            // message is short.
            Column(
                modifier = Modifier
                    .padding(24.dp)
                    .widthIn(min = 90.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(36.dp),
                    color = indicatorColor,
                    strokeWidth = 3.dp
                )
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = message,
                    color = textColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W500,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Builds a checkmark list on top of the content-based GLDropdownMenu overload. Only the item whose
 * index equals selectedIndex gets the check, so an out-of-range index checks nothing. Every item
 * except the last gets a divider below it: with three items, dividers follow items 0 and 1.
 */
@Composable
fun GLDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    title: String? = null,
    items: List<String>,
    selectedIndex: Int,
    onItemSelected: (Int) -> Unit
) {
    // The trailing lambda matches the content parameter, so this resolves to the other overload
    // instead of calling itself.
    GLDropdownMenu(
        expanded       = expanded,
        onDismissRequest = onDismissRequest,
        title          = title
    ) {
        // onItemSelected runs before onDismissRequest, so the caller has the new index by the time
        // the menu closes.
        items.forEachIndexed { i, item ->
            GLDropdownItem(
                checked      = i == selectedIndex,
                text         = item,
                onClick      = { onItemSelected(i); onDismissRequest() },
                showDivider  = i < items.size - 1
            )
        }
    }
}

/**
 * 1dp Spacer used as a horizontal rule. The padding comes before background, so the indent on each
 * side (14dp by default) stays unpainted. The menus here pass 0dp for a full-width line.
 */
@Composable
fun GLDivider(indent: Dp = 14.dp) = Spacer(
    Modifier
        .padding(horizontal = indent)
        .fillMaxWidth()
        .height(1.dp)
        .background(Color(0xFFF7F7F7))
)

// MARK: - GL Dropdown Menu

/**
 * Dropdown menu with an optional title header.
 *
 * @param expanded Whether the menu is shown
 * @param onDismissRequest Callback when menu is dismissed
 * @param title Optional title header, skipped when null or empty
 * @param content The menu items
 */
@Composable
fun GLDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    title: String? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // White menu with 12dp corners. Dividers and items are added by the content lambda.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = Modifier.background(Color.White),
        shape = RoundedCornerShape(12.dp),
    ) {
        // isNullOrEmpty lets the compiler treat title as a non-null String inside this branch. The
        // 38dp start padding lines the title up with item text: 12dp of DropdownMenuItem content
        // padding, plus the 18dp check slot, plus the 8dp gap.
        if (!title.isNullOrEmpty()) {
            Text(
                text = title,
                modifier = Modifier.padding(start = 38.dp, top = 6.dp, end = 16.dp, bottom = 6.dp),
                color = Color(0xFF99AAB5),
                fontSize = 11.sp,
                fontWeight = FontWeight.W600
            )
            GLDivider(0.dp)
        }
        content()
    }
}

/**
 * Dropdown menu item with checkmark indicator and an optional divider below.
 */
@Composable
fun GLDropdownItem(
    checked: Boolean,
    text: String,
    onClick: () -> Unit,
    showDivider: Boolean = true
) {
    // Rendered inside GLDropdownMenu's content. The click goes straight to onClick, with no
    // feedback call or automatic dismiss here.
    DropdownMenuItem(
        text = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Checked items show an 18dp check icon.
                if (checked) {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Color.Black
                    )
                } else {
                    // Unchecked items keep an empty 18dp slot, so text stays aligned whether or
                    // not the item is checked.
                    Spacer(Modifier.width(18.dp))
                }
                Spacer(Modifier.width(8.dp))
                Text(
                    text = text,
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W500
                )
                // The trailing 30dp adds room on the right; the menu's width follows its widest
                // item.
                Spacer(Modifier.width(30.dp))
            }
        },
        onClick = onClick,
        modifier = Modifier.height(36.dp)
    )
    // The divider is a sibling of the item, so it sits between rows inside the menu's column.
    if (showDivider) {
        GLDivider(0.dp)
    }
}

// MARK: - Style Dropdown Menu

@Composable
fun GLStyleDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = 200.dp,
    title: String? = null,
    dark: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    // dark selects the background, title colour and divider colour together. The menu's width is
    // fixed by modifier.width(width) rather than by its widest item, 200dp by default.
    val backgroundColor = if (dark) Color(0xFF393A3C) else Color.White
    val textColor = if (dark) Color(0xFF999999) else colorGLBlack30
    val dividerColor = Color(if (dark) 0xFF505050 else 0xFFF7F7F7)

    // The background comes from containerColor rather than a background modifier, so the colour is
    // painted inside the shaped, rounded container.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = modifier.width(width),
        shape = RoundedCornerShape(12.dp),
        containerColor = backgroundColor,
    ) {
        // The title and its 0.5dp divider appear only for a non-empty title; otherwise content
        // starts at the top.
        if (!title.isNullOrEmpty()) {
            BasicText(
                text = title,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 12.dp),
                style = TextStyle(
                    color = textColor,
                    fontSize = 12.sp,
                    fontFamily = fontRoundedMedium
                )
            )
            HorizontalDivider(
                color = dividerColor,
                thickness = 0.5.dp
            )
        }
        content()
    }
}

/**
 * Wraps content in a box that fades to 0.8 alpha while pressed and back to 1 on release. onClick
 * runs only for a tap that completes. With onClick null, the box shows no press effect.
 */
@Composable
@Stable
fun GLView(
    onClick: (() -> Unit)? = null,
    duration: Long = 200,
    content: @Composable () -> Unit
) {
    // AwaitPointerEventScope blocks calls to other suspend functions such as animateTo. The fades
    // are therefore launched in this composition-bound scope instead of running inside the gesture
    // loop.
    val coroutineScope = rememberCoroutineScope()
    val pressAlphaRatio = 0.8f
    // Remembered so the current alpha survives recomposition. It starts fully opaque.
    val alphaValue =
        remember { Animatable(1f) }

    Box(modifier = Modifier
        .pointerInput(onClick) {
            if (onClick == null) return@pointerInput
            awaitEachGesture {
                // requireUnconsumed = false starts the press even when a child has already
                // consumed the down event, so content with its own click handling still fades.
                awaitFirstDown(false)

                // Launched rather than awaited, so waiting for release starts at once while the
                // fade-in runs.
                coroutineScope.launch {
                    // 按下
                    alphaValue.animateTo(
                        pressAlphaRatio,
                        tween(
                            durationMillis = duration.toInt(),
                            easing = LinearEasing
                        )
                    )
                }

                // onClick fires only if the pointer is released inside the view and nothing (such
                // as a scrolling parent) consumed the gesture. Otherwise the press still animates.
                if (waitForUpOrCancellation() != null) {
                    // onClick runs before the fade-out starts. A newer animateTo on the same
                    // Animatable cancels the running one. With the default 200ms, releasing after
                    // 100ms leaves alpha at 0.9, and the fade-out then takes another 200ms from
                    // 0.9 back to 1.
                    onClick()
                }
                coroutineScope.launch {
                    // 松开
                    alphaValue.animateTo(
                        1f,
                        tween(
                            durationMillis = duration.toInt(),
                            easing = LinearEasing
                        )
                    )
                }
            }
        }
        .graphicsLayer {
            // alphaValue is read inside the graphicsLayer block, so each animation frame only
            // redraws the layer and does not recompose the content.
            alpha = alphaValue.value
        }
    ) {
        content()
    }
}

/**
 * Styled list menu for GLDropdownItemData entries. Text on the left and an optional tinted icon on
 * the right. Each item's textColor overrides the theme colour. A click runs the feedback call,
 * then item.onClick, then onDismissRequest.
 */
@Composable
fun GLStyleDropdownListMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    items: List<GLDropdownItemData>,
    modifier: Modifier = Modifier,
    width: Dp = 200.dp,
    title: String? = null,
    isDark: Boolean = false
) {
    val textColor = if (isDark) Color.White else colorGLBlack
    val dividerColor = Color(if (isDark) 0xFF505050 else 0xFFF7F7F7)
    // The arguments are positional, so they must follow GLStyleDropdownMenu's order: modifier,
    // width, title, dark.
    GLStyleDropdownMenu(expanded, onDismissRequest, modifier, width, title, isDark) {
        items.forEachIndexed { index, item ->
            DropdownMenuItem(
                text = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = item.text,
                            color = item.textColor ?: textColor,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W500,
                            fontFamily = fontRoundedMedium
                        )
                        // SpaceBetween pushes the 20dp icon to the right edge. A null iconTint
                        // draws the icon in its own colours.
                        if (item.iconRes != null) {
                            GLResImage(item.iconRes, Modifier.size(20.dp), color = item.iconTint)
                        }
                    }
                },
                onClick = {
                    GLUtil.vibratorAndSound(F.app)
                    item.onClick()
                    onDismissRequest()
                },
                modifier = Modifier.height(40.dp)
            )
            // No divider after the last item
            if (index < items.size - 1) {
                HorizontalDivider(
                    Modifier.padding(horizontal = 0.dp),
                    thickness = 0.5.dp,
                    color = dividerColor
                )
            }
        }
    }
}

/**
 * Light preview with a title, two items with icons and one without.
 */
@Preview
@Composable
fun GLStyleDropdownListMenuPreview() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        GLStyleDropdownListMenu(
            expanded = true,
            onDismissRequest = {},
            items = listOf(
                GLDropdownItemData("全部清空", R.mipmap.ic_delete, Color.Red, onClick = {}),
                GLDropdownItemData("导出数据", R.mipmap.ic_talk_send, onClick = {}),
                GLDropdownItemData("其他操作", null, onClick = {})
            ),
            title = "菜单标题"
        )
    }
}

// ============ GLStyle Dropdown 预览 ============

@Preview(name = "列表式下拉菜单 - 深色", showBackground = true, widthDp = 400, heightDp = 200)
@Composable
fun GLStyleDropdownListMenuDarkPreview() {
    // The same menu in dark mode; the third item has no icon and no text colour, so it uses the
    // dark theme's white.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        GLStyleDropdownListMenu(
            expanded = true,
            onDismissRequest = {},
            items = listOf(
                GLDropdownItemData("历史记录", R.mipmap.ic_delete, Color.White) {},
                GLDropdownItemData("个人偏好", R.mipmap.ic_talk_send, Color.White) {},
                GLDropdownItemData("使用方法", null) {},
            ),
            title = "菜单标题",
            isDark = true
        )
    }
}

// ============ GLStyle 分组式下拉菜单 ============

/**
 * GLStyle 分组式下拉菜单（基于 GLStyleDropdownMenu 基础样式）
 *
 * 支持分组标题、分隔线
 *
 * @param expanded 菜单是否展开
 * @param onDismissRequest 关闭请求
 * @param sections 分组数据列表
 * @param modifier 修饰符
 * @param width 菜单宽度
 * @param isDark 是否深色模式
 */
@Composable
fun GLStyleDropdownGroupedMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    sections: List<GLDropdownSection>,
    modifier: Modifier = Modifier,
    width: Dp = 200.dp,
    isDark: Boolean = false
) {
    // Section titles use these colours; dark mode also swaps the item text colour to white and
    // uses darker dividers.
    val titleColor = if (isDark) Color(0xFF999999) else colorGLBlack30
    val itemTextColor = if (isDark) Color.White else colorGLBlack
    val dividerColor = Color(if (isDark) 0xFF505050 else 0xFFF7F7F7)

    GLStyleDropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        width = width,
        dark = isDark
    ) {
        // Every section's title is drawn, even an empty one, since there is no emptiness check
        // here. For sections of 2 and 1 items, the order is: title, item, divider, item, group
        // divider, title, item.
        sections.forEachIndexed { sectionIndex, section ->
            // 分组标题
            Text(
                text = section.title,
                color = titleColor,
                fontFamily = fontRoundedMedium,
                fontWeight = FontWeight.W500,
                fontSize = 11.sp,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
            )

            // 分组内容
            section.items.forEachIndexed { itemIndex, item ->
                val onClickAction = remember(item, onDismissRequest) {
                    {
                        // The lambda is remembered per item and onDismissRequest, so it is rebuilt
                        // only when one of those changes. As in the list menu, feedback runs
                        // first, then the item's action, then dismissal.
                        GLUtil.vibratorAndSound(F.app as Context)
                        item.onClick()
                        onDismissRequest()
                    }
                }

                // Items here have no icon slot and are 36dp tall, 4dp less than in the list menu.
                DropdownMenuItem(
                    text = {
                        Text(
                            text = item.text,
                            color = item.textColor ?: itemTextColor,
                            fontFamily = fontRoundedMedium,
                            fontWeight = FontWeight.W500,
                            fontSize = 13.sp
                        )
                    },
                    onClick = onClickAction,
                    modifier = Modifier.height(36.dp)
                )

                // 组内分隔线（最后一项不显示）
                if (itemIndex < section.items.size - 1) {
                    // Dividers inside a group run edge to edge with no padding.
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 0.dp),
                        thickness = 0.5.dp,
                        color = dividerColor
                    )
                }
            }

            // 组间分隔线（最后一组不显示）
            if (sectionIndex < sections.size - 1) {
                // Dividers between groups get 4dp above and below, which spaces the groups apart.
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 4.dp),
                    thickness = 0.5.dp,
                    color = dividerColor
                )
            }
        }
    }
}

// ============ GLStyle TextField ============

@Composable
fun GLTextField(
    text: String,
    hint: String,
    modifier: Modifier = Modifier,
    onTextChange: (String) -> Unit
) {
    // Borderless Material TextField. The container and indicator colours are all transparent, so
    // only the text, placeholder and orange cursor show. It is controlled by text and
    // onTextChange.
    val textStyle = TextStyle(
        color = colorResource(R.color.gl_black),
        fontSize = 14.sp,
        fontWeight = FontWeight.W600,
        lineHeight = 16.sp
    )
    TextField(
        value = text,
        onValueChange = onTextChange,
        modifier = modifier,
        textStyle = textStyle,
        placeholder = {
            Text(
                text = hint,
                style = TextStyle(
                    color = colorResource(R.color.gl_black_30),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W600,
                )
            )
        },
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
}

/**
 * Message input built on BasicTextField, so it has none of Material's default padding or
 * underline. It grows from minHeight up to maxLines lines and, when maxHeight is given, no taller
 * than maxHeight.
 */
@Composable
fun GLMessageTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    minHeight: Dp = 46.dp,
    maxHeight: Dp = Dp.Unspecified,
    textStyle: TextStyle = TextStyle(color = colorGLBlack, fontSize = 15.sp, fontWeight = FontWeight.W600),
    placeholder: String = "",
    placeholderStyle: TextStyle = TextStyle(color = colorResource(R.color.gl_black_30), fontSize = 14.sp, fontWeight = FontWeight.W600),
    cursorColor: Color = colorResource(R.color.gl_orange),
    maxLines: Int = 4,
    contentPadding: PaddingValues = PaddingValues(start = 12.dp, top = 8.dp, end = 0.dp, bottom = 8.dp),
    isError: Boolean = false,
    onShake: () -> Unit = {},
    contentAlignment: Alignment = Alignment.CenterStart,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default
) {
    // Dp.Unspecified means no upper bound, so the height is only limited from below.
    val finalModifier = if (maxHeight != Dp.Unspecified) {
        modifier.heightIn(min = minHeight, max = maxHeight)
    } else {
        modifier.heightIn(min = minHeight)
    }
    // BasicTextField requires the decorationBox to call innerTextField exactly once. Here it is
    // wrapped in a full-width box with contentPadding.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = finalModifier,
        textStyle = textStyle,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        maxLines = maxLines,
        cursorBrush = SolidColor(cursorColor),
        decorationBox = { innerTextField ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(contentPadding),
                contentAlignment = contentAlignment
            ) {
                // The placeholder shows only while the value is empty and a placeholder is set. It
                // carries the shake modifier with isError and onShake, so that modifier only
                // applies while the placeholder is visible.
                if (value.isEmpty() && placeholder.isNotEmpty()) {
                    Text(
                        text = placeholder,
                        style = placeholderStyle,
                        modifier = Modifier.shake(isError, onShake)
                    )
                }
                // Called after the placeholder, so the editable text draws on top. Both are
                // aligned by contentAlignment.
                innerTextField()
            }
        }
    )
}

/**
 * Page background: a box filled with color, the app's light grey by default.
 */
@Composable
fun GLBackground(
    modifier: Modifier = Modifier,
    color: Color = GLColor.bg,
    content: @Composable BoxScope.() -> Unit
) {
    // The background comes after the caller's modifier, so any padding the caller adds sits
    // outside the coloured area.
    Box(modifier = modifier.background(color), content = content)
}

/**
 * The dark page background of the coach screens.
 */
@Composable
fun GLDarkBackground(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) = GLBackground(modifier, colorGLDarkBg, content)

/**
 * Fills the available space with the light background and a grid of white dots every 15dp,
 * clipped to cornerRadius.
 */
@Composable
fun GLDotBackground(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 0.dp,
    content: @Composable BoxScope.() -> Unit
) {
    // clip comes before background and drawBehind, so the corner radius cuts both the fill and the
    // dots. drawBehind paints beneath the content.
    Box(
        modifier = modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(cornerRadius))
            .background(GLColor.bg)
            .drawBehind {
                // Both sizes are converted to pixels for the current density before drawing.
                val radius = 1.5.dp.toPx()
                val spacing = 15.dp.toPx()
                // Both ranges are inclusive and start at 0, and the division rounds down. At a
                // density where spacing is 30px, a 100px-wide box gives 100/30 = 3, so columns sit
                // at x = 0, 30, 60 and 90. Dots centred on the top and left edges are half
                // clipped.
                for (y in 0..(size.height / spacing).toInt()) {
                    for (x in 0..(size.width / spacing).toInt()) {
                        drawCircle(Color.White, radius, Offset(x * spacing, y * spacing))
                    }
                }
            },
        content = content
    )
}

/**
 * Full-width black pill with white text; the caller's modifier sets its size.
 */
@Composable
fun GLButton(
    modifier: Modifier = Modifier,
    text: String,
    onClick: () -> Unit
) {
    // The order is caller modifier, then clip, background and glClick. The caller's size and
    // padding apply outside the black pill, and the pill is fully rounded at heights up to 60dp.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(30.dp))
            .background(colorGLBlack)
            .glClick(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Pill with an optional icon before the text. It has no click of its own; callers wrap it in a
 * clickable. unEnable dims it.
 */
@Composable
fun GLPrimaryButton(
    modifier: Modifier = Modifier,
    text: String,
    unEnable: Boolean = false,
    hasBorder: Boolean = false,
    textStyle: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color.White),
    backgroundColor: Color = colorResource(R.color.colorPrimary),
    @DrawableRes resId: Int? = null,
    textHeight: Dp = 20.dp,
) {
    // The same shape is used for the clip and the border, so the border follows the rounded edge.
    val shape = RoundedCornerShape(30.dp)
    // alpha comes first, so unEnable dims the background, border, icon and text together. It
    // changes only the look, since the Row has no click handling of its own.
    Row(
        modifier = modifier
            .alpha(if (unEnable) 0.5f else 1f)
            .clip(shape)
            .background(backgroundColor)
            .then(if (hasBorder) Modifier.border(1.dp, colorResource(R.color.colorPrimary), shape) else Modifier),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is drawn textHeight square, matching the text line, and the 6dp gap is added
        // only when there is an icon.
        if (resId != null) {
            GLResImage(resId, Modifier.size(textHeight))
            Spacer(Modifier.width(6.dp))
        }
        Text(text = text, style = textStyle)
    }
}

/**
 * Drawable icon centred in the caller's box, drawn at imageSavePercent of the box's size.
 */
@Composable
fun GLIcon(
    modifier: Modifier = Modifier,
    @DrawableRes id: Int,
    tint: Color = Color.Unspecified,
    imageSavePercent: Float = 1f
) {
    // fillMaxSize(fraction) sizes the icon relative to the box: an imageSavePercent of 0.6 in a
    // 40dp box gives a centred 24dp icon. Icon applies no tint when tint is Color.Unspecified.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Icon(
            painter = painterResource(id),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(imageSavePercent),
            tint = tint
        )
    }
}

/**
 * Text with the app's default colour, 14sp size and W600 weight, which callers can override.
 */
@Composable
fun GLText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = colorGLBlack,
    fontSize: TextUnit = 14.sp,
    fontWeight: FontWeight = FontWeight.W600
) {
    Text(text = text, modifier = modifier, color = color, fontSize = fontSize, fontWeight = fontWeight)
}

/**
 * Text on a rounded rectangle. With justified set, the characters are spread evenly over the
 * width. multiTextUpperAlignAnchor is (text, fraction, minHeight): while the shown text equals its
 * first value, the box is at least minHeight tall and the text sits at fraction of the free height
 * (0 top, 1 bottom); otherwise the text is centred.
 */
@Composable
fun GLRoundRectJustifiedText(
    modifier: Modifier = Modifier,
    text: String,
    background: Color,
    foreground: Color,
    fontSize: TextUnit = 14.sp,
    cornerRadius: Dp = 0.dp,
    verticalPadding: Dp = 0.dp,
    horizontalPadding: Dp = 0.dp,
    justified: Boolean = false,
    multiTextUpperAlignAnchor: Triple<String, Float, Dp>? = null,
) {
    // The anchor applies only while the shown text equals its first value; otherwise it is null
    // and the defaults below take over.
    val anchor = multiTextUpperAlignAnchor?.takeIf { it.first == text }
    // BiasAlignment maps bias -1 to the top, 0 to the centre and 1 to the bottom, so fraction*2-1
    // turns 0..1 into that range. A fraction of 0.25 gives -0.5, halfway between top and centre.
    // With no anchor, 0.5*2-1 = 0 centres the text, and the minimum height is 0dp.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(cornerRadius))
            .background(background)
            .heightIn(min = anchor?.third ?: 0.dp)
            .padding(horizontal = horizontalPadding, vertical = verticalPadding),
        contentAlignment = BiasAlignment(0f, (anchor?.second ?: 0.5f) * 2 - 1)
    ) {
        // Justifying needs at least two characters; a single character or an empty text falls
        // through to the centred Text.
        if (justified && text.length > 1) {
            // SpaceBetween puts the first character at the start, the last at the end, and equal
            // gaps between all of them, inside the horizontal padding.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                text.forEach {
                    Text(text = it.toString(), color = foreground, fontSize = fontSize, fontWeight = FontWeight.Bold)
                }
            }
        } else {
            Text(text = text, color = foreground, fontSize = fontSize, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        }
    }
}
