/*
 * Provides the app's shared Compose building blocks: dividers, an avatar, remote and resource
 * images, dropdown menus and items, a floating-label text field, a segmented control, filled, icon
 * and outlined buttons, and a grouped style menu. Each composable takes selection, expansion and
 * values as parameters and reports changes through callbacks. The only state kept inside is local
 * layout or focus state, held with remember. Shorter overloads forward to fuller ones: the
 * list-based dropdown builds its items into the slot-based dropdown, and the onClick text button
 * passes disabled = false. Colours come from the theme's GL constants, and every button applies
 * one precedence rule: status overrides disabled, which overrides the caller's colours.
 */
package emmo.golite.app.view

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import emmo.golite.app.R
import emmo.golite.app.extensions.shake
import emmo.golite.app.ui.theme.*

@Composable
fun GLDivider(
    color: Color = GLGray20,
    thickness: Dp = 1.dp,
    horizontalPadding: Dp = 0.dp
) {
    // Padding applies to both sides, so horizontalPadding = 16.dp shortens the line by 32dp in
    // total.
    Divider(modifier = Modifier.padding(horizontal = horizontalPadding), thickness = thickness, color = color)
}

/**
 * Draws a white bold letter centred in a circular clip. The outer Box takes all of its size from
 * the caller's modifier, and matchParentSize lets the inner clipped box fill that size without
 * changing the measurement.
 */
@Composable
fun GLAvatar(
    avatarUrl: String?,
    modifier: Modifier = Modifier
) {
    val initial = "a"

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier.matchParentSize().clip(CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = initial,
                style = TextStyle(
                    color = GLWhite,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W800
                )
            )
        }
    }
}

/**
 * Second divider overload with a fixed GLGray20 colour and no horizontal padding; only the
 * thickness can be chosen.
 */
@Composable
fun GLDivider(
    thickness: Dp = 1.dp
) {
    Divider(
        color = GLGray20,
        thickness = thickness
    )
}

/**
 * Loads data through a Coil ImageRequest with optional crossfade. placeholderPainter is drawn
 * while loading and errorPainter when the request fails; passing null leaves that state without a
 * painter.
 */
@Composable
fun GLImage(
    data: String,
    previewFile: Boolean = false,
    crossfade: Boolean = true,
    contentScale: ContentScale = ContentScale.Crop,
    placeholderPainter: Painter? = null,
    errorPainter: Painter? = null,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The request is rebuilt from the current context on each recomposition, so a new data or
    // crossfade value is used on the next composition.
    val req = ImageRequest.Builder(context)
        .data(data)
        .crossfade(crossfade)
        .build()

    // previewFile only differs by appending fillMaxWidth after the caller's modifier, so the image
    // stretches to the widest width the earlier modifiers allow.
    if (previewFile) {
        AsyncImage(
            model = req,
            contentDescription = null,
            placeholder = placeholderPainter,
            error = errorPainter,
            contentScale = contentScale,
            modifier = modifier.fillMaxWidth()
        )
    } else {
        AsyncImage(
            model = req,
            contentDescription = null,
            placeholder = placeholderPainter,
            error = errorPainter,
            contentScale = contentScale,
            modifier = modifier
        )
    }
}

@Composable
fun GLResImage(
    resID: Int,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    tint: Color? = null
) {
    // A null tint leaves colorFilter null, so the drawable keeps its own colours; a non-null tint
    // recolours the drawn pixels with that one colour.
    Image(
        painter = painterResource(id = resID),
        contentDescription = null,
        contentScale = contentScale,
        modifier = modifier,
        colorFilter = tint?.let { ColorFilter.tint(it) }
    )
}

/**
 * List convenience overload that builds one GLDropdownItem per option inside the slot-based
 * GLDropdownMenu below.
 */
@Composable
fun GLDropdownMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    selected: String,
    options: List<String>,
    selectedIndex: Int,
    onPick: (Int) -> Unit
) {
    GLDropdownMenu(
        expanded = expanded,
        onDismiss = onDismiss,
        selected = selected
    ) {
        // Selection is by position, so duplicate option strings are still told apart. With options
        // [A, B, C] and selectedIndex = 1, only B is highlighted, and an out-of-range index
        // highlights nothing. onPick receives the index, not the text.
        options.forEachIndexed { index, item ->
            GLDropdownItem(
                selected = index == selectedIndex,
                title = item,
                onClick = { onPick(index) },
                showsTrailingChevron = false
            )
        }
    }
}

/**
 * Shows selected in a read-only outlined field with a chevron, and places a DropdownMenu just
 * under that field. Whether the menu is open depends only on the caller's expanded flag.
 */
@Composable
fun GLDropdownMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    selected: String,
    content: @Composable ColumnScope.() -> Unit
) {
    val density = LocalDensity.current
    // Holds the measured pixel height of the field. onSizeChanged writes it and the menu offset
    // reads it; it stays 0 until the first layout pass.
    var fieldHeightPx by remember { mutableIntStateOf(0) }
    val label = selected
    val colors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = GLBlack,
        unfocusedTextColor = GLBlack,
        disabledTextColor = GLBlack30,
        focusedBorderColor = GLGray20,
        unfocusedBorderColor = GLGray20,
        disabledBorderColor = GLGray20,
        focusedContainerColor = Color.Transparent,
        unfocusedContainerColor = Color.Transparent,
        disabledContainerColor = Color.Transparent
    )
    // onSizeChanged on the wrapping Box records the field's full height, including its outline,
    // for the menu offset below.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .onSizeChanged { fieldHeightPx = it.height }
    ) {
        OutlinedTextField(
            value = label,
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            enabled = true,
            singleLine = true,
            shape = RoundedCornerShape(16.dp),
            colors = colors,
            trailingIcon = {
                Icon(
                    painter = painterResource(R.drawable.chevron_down),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = GLBlack30
                )
            }
        )
        // An empty Box the size of the field sits on top of it, so taps reach this clickable
        // instead of the read-only text field. The clip keeps the ripple inside the 16dp corners.
        Box(
            modifier = Modifier.matchParentSize().clip(RoundedCornerShape(16.dp)).clickable { onDismiss() }
        )
    }
    // The offset adds 8 raw pixels before converting to dp. For example, a 150px field at density
    // 3 shifts the menu down by (150 + 8) / 3 ≈ 52.7dp.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        offset = with(density) { DpOffset(0.dp, (fieldHeightPx + 8).toDp()) },
        modifier = Modifier
            .background(GLSurface, RoundedCornerShape(12.dp))
            .padding(vertical = 4.dp),
        content = content
    )
}

/**
 * A single menu row in which the title takes all space left over by the optional 12dp chevron, and
 * a selected row gets a GLBlack5 background.
 */
@Composable
fun GLDropdownItem(
    selected: Boolean,
    title: String,
    onClick: () -> Unit,
    showsTrailingChevron: Boolean = false
) {
    val backgroundColor = if (selected) GLBlack5 else Color.Transparent
    
    // The background comes before the padding, so the highlight fills the whole row, including its
    // 12dp and 10dp insets.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor)
            .clickable { onClick() }
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = TextStyle(color = GLBlack, fontSize = 12.sp, fontWeight = FontWeight.W800)
        )
        
        if (showsTrailingChevron) {
            Image(
                painter = painterResource(R.drawable.chevron_right),
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                contentScale = ContentScale.Fit
            )
        }
    }
}

/**
 * Text field whose label floats above the box once it is focused or non-empty. Before that, the
 * label is drawn as the in-field placeholder, or the placeholder text is used when the label is
 * empty.
 */
@Composable
fun GLOutlinedTextField(
    label: String,
    value: String,
    placeholder: String,
    textColor: Color = GLBlack80,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    bgColor: Color = GLWhite60,
    secure: Boolean = false,
    modifier: Modifier = Modifier,
    onValueChange: (String) -> Unit
) {
    val labelFloatSize = 12.sp
    // Secure fields draw the floating label in GLGray65; all other fields use GLBlack60.
    val labelFloatColor = if (secure) GLGray65 else GLBlack60
    val labelPlaceholderSize = 12.sp
    val labelPlaceholderColor = GLBlack50
    val textSize = 12.sp
    val borderColor = Color.Transparent
    val radius = 16.dp

    // Focus is tracked locally through onFocusChanged because the floating label depends on it as
    // well as on the value.
    var isFocused by remember { mutableStateOf(false) }
    // With an empty value and no focus this is false. Tapping into the field makes it true even
    // while empty, and typing keeps it true after focus leaves.
    val showFloating = isFocused || value.isNotEmpty()
    val showsLabel = label.isNotEmpty()
    
    Column(modifier = modifier) {
        // The Row keeps its 8dp bottom padding even when it is empty, so the field moves down by
        // the label's height when the label starts floating.
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            if (showFloating && showsLabel) {
                Text(
                    text = label,
                    style = TextStyle(color = labelFloatColor, fontSize = labelFloatSize, fontWeight = FontWeight.W600)
                )
            }
        }
        
        // All border colours and the 2dp border are transparent, so only the rounded bgColor
        // background outlines the field.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 46.dp)
                .background(bgColor, RoundedCornerShape(radius))
                .onFocusChanged { isFocused = it.isFocused }
                .border(2.dp, borderColor, RoundedCornerShape(radius)),
            textStyle = LocalTextStyle.current.copy(color = textColor, fontSize = textSize, fontWeight = FontWeight.W700),
            visualTransformation = if (secure) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = keyboardOptions,
            enabled = true,
            readOnly = false,
            shape = RoundedCornerShape(radius),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Color.Transparent,
                unfocusedBorderColor = Color.Transparent,
                errorBorderColor = Color.Transparent,
                disabledBorderColor = Color.Transparent,
                focusedContainerColor = bgColor,
                unfocusedContainerColor = bgColor
            ),
            placeholder = {
                if (!showFloating) {
                    // With label "Name" and placeholder "Type here", the box shows "Name" until it
                    // gains focus. Then "Name" moves above and the box is blank, so "Type here"
                    // appears only when the label is empty, drawn in the input's colour and size.
                    Text(
                        text = if (showsLabel) label else placeholder,
                        style = TextStyle(
                            color = if (showsLabel) labelPlaceholderColor else textColor,
                            fontSize = if (showsLabel) labelPlaceholderSize else textSize,
                            fontWeight = FontWeight.W600
                        )
                    )
                }
            }
        )
    }
}

/**
 * Pill of equal-height segments. The caller owns selectedIndex, and onChange receives the tapped
 * index even when that segment is already selected.
 */
@Composable
fun GLSegmented(
    items: List<String>,
    selectedIndex: Int,
    hasLeadingImage: Boolean = false,
    selectedBG: Color = GLBlack,
    unselectedBG: Color = GLWhite60,
    onChange: (Int) -> Unit
) {
    val selectedTextColor = GLWhite
    val unSelectedTextColor = GLBlack30

    Row(
        modifier = Modifier
            .background(unselectedBG, RoundedCornerShape(12.dp))
            .padding(2.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A selectedIndex outside 0 until items.size leaves every segment unselected.
        items.forEachIndexed { index, item ->
            val isSelected = index == selectedIndex
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (isSelected) selectedBG else Color.Transparent)
                    .clickable { onChange(index) }
                    .padding(horizontal = 6.dp)
                    .height(30.dp),
                contentAlignment = Alignment.Center
            ) {
                if (hasLeadingImage) {
                    // Icons are chosen by position, not by item text: indexes 0 and 1 each have
                    // their own drawable, and every index from 2 upward reuses the third. With
                    // hasLeadingImage the item text is not shown at all.
                    val drawableRes = when (index) {
                        0 -> R.drawable.PO
                        1 -> R.drawable.POD
                        else -> R.drawable.PODP
                    }
                    Icon(
                        painter = painterResource(drawableRes),
                        contentDescription = null,
                        modifier = Modifier.size(9.dp),
                        tint = if (isSelected) selectedTextColor else unSelectedTextColor
                    )
                } else {
                    Text(
                        text = item,
                        style = TextStyle(
                            color = if (isSelected) selectedTextColor else unSelectedTextColor,
                            fontSize = 10.sp,
                            fontWeight = if (isSelected) FontWeight.W800 else FontWeight.W700
                        )
                    )
                }
            }
        }
    }
}

/**
 * onClick overload that forwards to the full version with disabled = false and status left at its
 * default of false.
 */
@Composable
fun GLTextFilledTonalButton(
    title: String,
    modifier: Modifier = Modifier,
    color: Color = GLWhite,
    icon: Int? = null,
    iconOnLeft: Boolean = false,
    fontSize: TextUnit = 11.sp,
    bgColor: Color = GLBlack,
    onClick: () -> Unit
) {
    GLTextFilledTonalButton(
        title = title,
        modifier = modifier,
        color = color,
        icon = icon,
        iconOnLeft = iconOnLeft,
        fontSize = fontSize,
        bgColor = bgColor,
        disabled = false,
        action = onClick
    )
}

@Composable
fun GLTextFilledTonalButton(
    title: String,
    modifier: Modifier = Modifier,
    color: Color = GLWhite,
    icon: Int? = null,
    iconOnLeft: Boolean = false,
    fontSize: TextUnit = 11.sp,
    bgColor: Color = GLBlack,
    status: Boolean = false,
    disabled: Boolean,
    action: () -> Unit
) {
    // With status = true and disabled = true, the button gets a GLSuccess background and white
    // text, because status is checked first.
    val finalBgColor = when {
        status -> GLSuccess
        disabled -> GLBlack10
        else -> bgColor
    }
    
    val finalTxtColor = when {
        status -> GLWhite
        disabled -> GLGray65
        else -> color
    }

    // Local composable so that each layout branch can place the same tinted 14dp icon; it emits
    // nothing when icon is null.
    @Composable
    fun iconContent() {
        icon?.let {
            Icon(
                painter = painterResource(it),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = finalTxtColor
            )
        }
    }

    // The Button stays enabled in every state, so disabled only changes the colours and triggers
    // this early return; status also swallows the click.
    Button(
        onClick = onClick@{
            when {
                status -> {}
                disabled -> return@onClick
                else -> action()
            }
        },
        modifier = modifier,
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = finalBgColor,
            contentColor = finalTxtColor
        ),
        contentPadding = when {
            // The side that holds the icon gets 4dp of padding instead of 8dp; with no icon, both
            // sides are 8dp.
            icon == null -> PaddingValues(horizontal = 8.dp, vertical = 8.dp)
            iconOnLeft -> PaddingValues(start = 4.dp, end = 8.dp, top = 8.dp, bottom = 8.dp)
            else -> PaddingValues(start = 8.dp, end = 4.dp, top = 8.dp, bottom = 8.dp)
        }
    ) {
        // status always puts the icon before the title, whatever iconOnLeft says. With no icon,
        // the 8dp spacer still comes before the title.
        if (status) {
            iconContent()
            Spacer(modifier = Modifier.size(8.dp))
            Text(
                text = title,
                style = TextStyle(
                    fontSize = fontSize,
                    fontWeight = FontWeight.W800,
                    color = finalTxtColor
                )
            )
        } else if (icon == null) {
            Text(
                text = title,
                style = TextStyle(
                    fontSize = fontSize,
                    fontWeight = FontWeight.W800,
                    color = finalTxtColor
                )
            )
        } else if (iconOnLeft) {
            iconContent()
            Spacer(modifier = Modifier.size(8.dp))
            Text(
                text = title,
                style = TextStyle(
                    fontSize = fontSize,
                    fontWeight = FontWeight.W800,
                    color = finalTxtColor
                )
            )
        } else {
            Text(
                text = title,
                style = TextStyle(
                    fontSize = fontSize,
                    fontWeight = FontWeight.W800,
                    color = finalTxtColor
                )
            )
            Spacer(modifier = Modifier.size(8.dp))
            iconContent()
        }
    }
}

/**
 * Round icon button: status shows the icon in white on GLSuccess, disabled replaces the icon with
 * a progress spinner, and otherwise the icon is tinted color.
 */
@Composable
fun GLIconFilledTonalButton(
    status: Boolean = false,
    icon: Int,
    color: Color = GLPrimary,
    size: Dp = 20.dp,
    filled: Boolean = false,
    disabled: Boolean = false,
    action: () -> Unit
) {
    val glass1=GLBlack10
    val glassBorder=GLBlack10
    val finalTxtColor = when {
        status -> GLWhite
        // In the disabled state this colour is used by the spinner, since no icon is drawn.
        disabled -> GLSuccess
        else -> color
    }
    val finalSize = when {
        status -> size
        disabled -> 0.dp
        else -> size
    }
    // Clicks are dropped when the button is disabled or in status; only the plain state calls
    // action. The button itself is always 40dp, and size only sets the icon or spinner size.
    Button(
        onClick = onClick@{ if (disabled) return@onClick
            if(status){}
            else action() },
        contentPadding= PaddingValues(0.dp),
        modifier = Modifier.size(40.dp),
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor =if (status) GLSuccess else if (filled) color else glass1,
            contentColor = finalTxtColor
        ),
        border = run {
            // Filled buttons have no border; unfilled ones get a 1dp GLBlack10 ring around the
            // GLBlack10 container.
            if (filled) null
            else BorderStroke(1.dp, glassBorder)
        }
    ) {
                   if (status){
                       Icon(
                           painter = painterResource(icon),
                           contentDescription = null,
                           modifier = Modifier.size(finalSize),
                           tint = GLWhite
                       )
                   }
        else if(disabled){ CircularProgressIndicator(
            color = finalTxtColor,
            strokeWidth = 1.dp,
            modifier = Modifier.size(size)
        )}
                   else {
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(finalSize),
                tint = finalTxtColor
            )
        }
    }
}

/**
 * Outlined pill button; the same status, then disabled, then caller precedence picks its
 * container, border and text colours.
 */
@Composable
fun GLTextOutlinedButton(
    title: String,
    modifier: Modifier = Modifier,
    textColor: Color = GLBlack,
    status: Boolean = false,
    disabled: Boolean,
    borderColor: Color = GLBlack,
    fontSize: TextUnit = 16.sp,
    action: () -> Unit
) {
    val btnColor = when {
        status -> GLSuccess
        disabled -> GLGray20
        else -> Color.Transparent
    }
    val finalBorderColor = when {
        status -> GLSuccess
        disabled -> GLGray20
        else -> borderColor
    }
    val finalTxtColor = when {
        status -> GLWhite
        disabled -> GLBlack20
        else -> textColor
    }
    // The Text sets no colour of its own, so it takes finalTxtColor through the button's
    // contentColor.
    OutlinedButton(
        onClick = onClick@{ if (disabled) return@onClick
            if(status){}
            else action() },
        modifier = modifier,
        shape = RoundedCornerShape(30.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = btnColor,
            contentColor = finalTxtColor
        ),
        border = BorderStroke(1.dp, finalBorderColor),
        contentPadding = PaddingValues(vertical = 6.dp, horizontal = 14.dp)
    ) {
        Text(
            text = title,
            fontSize = fontSize
        )
    }
}

/**
 * Compact trigger showing the current style, items.first(), with an icon, plus a DropdownMenu
 * listing the remaining items. Picking a row calls onPick and then onDismiss.
 */
@Composable
fun GLStyleDropdownGroupedMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    items: List<String>,
    onPick: (String) -> Unit,
    modifier: Modifier = Modifier,
    iconSize: Dp = 8.dp,
    showLabel: Boolean = true
) {
    Column(
        modifier = modifier,
        horizontalAlignment = if (showLabel) Alignment.Start else Alignment.CenterHorizontally
    ) {
        // With an empty list the trigger row is not drawn, though the menu is still composed.
        if (items.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .padding(start = 8.dp)
                    .clickable { onDismiss() },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(R.drawable.text_Aa),
                    contentDescription = null,
                    modifier = Modifier.size(iconSize),
                    tint = GLBlack40
                )
                // When showLabel is false, only the icon remains, centred by the Column's
                // alignment.
                if (showLabel) {
                    Spacer(modifier = Modifier.size(6.dp))
                    Text(
                        text = items.first(),
                        style = TextStyle(
                            color = GLBlack40,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.W800
                        )
                    )
                }
            }
        }
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = onDismiss,
            modifier = Modifier
                .background(GLSurface, RoundedCornerShape(12.dp))
        ) {
            // The first entry is the current style; the rest are the choices.
            val menu = if (items.size > 1) items.drop(1) else emptyList()
            // Rows whose text matches the first item, ignoring case, are highlighted. For example,
            // items [Bold, Regular, bold] list Regular and bold, and bold is highlighted.
            menu.forEach { item ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            if (item.equals(items.firstOrNull(), ignoreCase = true)) GLBlack10 else Color.Transparent
                        )
                        .clickable {
                            // onPick runs before onDismiss, so the caller has the new choice
                            // before the dismiss callback fires.
                            onPick(item)
                            onDismiss()
                        }
                        .padding(horizontal = 6.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(R.drawable.text_Aa),
                        contentDescription = null,
                        modifier = Modifier.size(9.dp),
                        tint = GLBlack40,
                    )
                    // weight(0.66f) is on the only weighted child, so the text takes all the width
                    // left after the 9dp icon and the 10dp spacing.
                    Text(
                        text = item,
                        modifier = Modifier.weight(0.66f),
                        style = TextStyle(
                            color = GLBlack80,
                            fontSize = 8.sp,
                            fontWeight = FontWeight.W800
                        )
                    )
                }
            }
        }
    }
}
