/*
 * Builds the rows and grouping of a settings screen in Jetpack Compose. IconTextSectionGroup takes
 * a SectionGroupData, draws its title with SectionTitle, then places one SettingIconTextItem per
 * item inside SectionColumn's rounded card. Each row type has the same layout: full width,
 * GLDimens.settingItemHeight tall, the title at the start through SettingItemTitle, and a trailing
 * part (arrow, switch, segmented tabs or text) pushed to the end by SpaceBetween. Optional parts
 * are skipped rather than drawn empty: an icon id of 0, an empty subtitle string, or a null
 * subtitle. No state is held here, since values and callbacks all come from the caller.
 */
package emmo.golite.app.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.expand.PressedColorType
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.theme.colorGLBlack40
import emmo.golite.app.ui.theme.fontRoundedMedium

@Composable
fun IconTextSectionGroup(sectionGroupData: SectionGroupData) {
    // The page margin wraps both the title and the card, so rows inside the card use their own
    // 16dp padding instead of the page margin.
    Column(modifier = Modifier.padding(start = GLDimens.pageMargin, end = GLDimens.pageMargin)) {
        SectionTitle(title=sectionGroupData.title)
        // Items are drawn in list order, and an empty items list leaves the card with no rows
        // under the title.
        SectionColumn{
            sectionGroupData.items.forEach { item ->
                SettingIconTextItem(
                    icon = item.icon,
                    title = item.title,
                    subTitle = item.subTitle,
                    onClick = item.onClick
                )
            }
        }
    }
}

/**
 * A modifier passed by the caller replaces this whole default, so the 15dp indent and 10dp bottom
 * gap are lost unless repeated.
 */
@Composable
fun SectionTitle(
    title: String,
    modifier: Modifier = Modifier.padding(start = 15.dp, top = 0.dp, end = 0.dp, bottom = 10.dp)
) {
    Text(
        text = title,
        modifier = modifier,
        style = TextStyle(
            color = colorResource(R.color.gl_black_60),
            fontSize = 14.sp,
            fontWeight = FontWeight.W600
        )
    )
}

/**
 * A caller's modifier replaces only fillMaxWidth, while the clip and background are still added
 * after it.
 */
@Composable
fun SectionColumn(
    modifier: Modifier = Modifier.fillMaxWidth(),
    content: @Composable () -> Unit
) {
    // Clip comes before background so the colour is cut to the 32dp corners; with the order
    // swapped the background would paint square corners.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(32.dp))
            .background(colorResource(R.color.setting_bg_color))
    ) { content() }
}

/**
 * Icon is a drawable resource id, and subTitle defaults to empty so callers without one get only
 * the arrow.
 */
@Composable
fun SettingIconTextItem(icon: Int, title: String, subTitle: String="", onClick: () -> Unit) {
    // The click modifier sits before padding, so it acts on the whole row box including the 16dp
    // side padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(GLDimens.settingItemHeight)
            .glScaleClick(pressedColorType = PressedColorType.BACKGROUND, delay = 80L, onClick = { onClick() })
            .padding(start = 16.dp, end = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // An id of 0 skips both the image and its 4dp spacer, so the title starts flush at the
            // padding.
            if (icon != 0) {
                Image(painter = painterResource(icon), contentDescription = null)
                Spacer(modifier = Modifier.width(4.dp))
            }
            SettingItemTitle(title)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The subtitle and its spacer appear only when non-empty, while the trailing arrow is
            // always drawn.
            if (subTitle.isNotEmpty()) {
                Text(subTitle, color = colorGLBlack40, style = MaterialTheme.typography.titleMedium)
                Spacer(modifier = Modifier.width(4.dp))
            }
            Image(
                painter = painterResource(R.mipmap.ic_more_arrow),
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                colorFilter = ColorFilter.tint(Color(0xFFDADADA))
            )
        }
    }
}

@Composable
fun SettingItemTitle(title: String) {
    Text(
        title,
        style = MaterialTheme.typography.titleMedium
    )
}

/**
 * Here the subtitle is hidden only when null; an empty string still draws an empty Text and a 4dp
 * spacer. The row itself has no click handling, and the checked value is owned by the caller,
 * which receives changes through onCheckChanged.
 */
@Composable
fun SettingSwitchItem(
    title: String,
    subTitle: String? = null,
    checked: Boolean,
    onCheckChanged: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .height(GLDimens.settingItemHeight)
            .fillMaxWidth()
            .padding(start = GLDimens.pageMargin, end = GLDimens.pageMargin),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        SettingItemTitle(title)
        Row(verticalAlignment = Alignment.CenterVertically) {
            subTitle?.let {
                it -> Text(it, color = colorGLBlack40, style = MaterialTheme.typography.titleMedium)
                Spacer(modifier = Modifier.width(4.dp))
            }
            GLSwitch(checked = checked, onCheckedChange = onCheckChanged)
        }
    }
}

@Composable
fun SettingSegmentItem(
    title: String,
    tabs: List<String>,
    selectedIndex: Int,
    onTabSelected: (Int) -> Unit,
) {
    Row(
        modifier = Modifier
            .height(GLDimens.settingItemHeight)
            .fillMaxWidth()
            .padding(start = GLDimens.pageMargin, end = GLDimens.pageMargin),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        SettingItemTitle(title)
        // Tabs and selectedIndex are forwarded unchanged, with no range check on the index here.
        GLSegmented(items = tabs, selectedIndex = selectedIndex, onSelected = onTabSelected)
    }
}

/**
 * Unlike the icon row, this uses page-margin padding and a 0.95f scale, passes no delay, and
 * always draws content even when it is empty.
 */
@Composable
fun SettingTextItem(title: String, content: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(GLDimens.settingItemHeight)
            .glScaleClick(scale = 0.95f, pressedColorType = PressedColorType.BACKGROUND, onClick = { onClick() })
            .padding(start = GLDimens.pageMargin, end = GLDimens.pageMargin),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {

        SettingItemTitle(title)
        Text(
            content, color = colorResource(R.color.gl_black_40),
            fontSize = 15.sp, fontWeight = FontWeight.W500,
            fontFamily = fontRoundedMedium,
        )
    }
}
