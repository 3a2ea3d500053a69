package emmo.golite.app.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.ui.theme.colorGLBlack30
import emmo.golite.app.ui.theme.fontRoundedMedium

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
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = Modifier.background(Color.White),
        shape = RoundedCornerShape(12.dp),
    ) {
        // The null-or-empty check also smart-casts title to a non-null String for the Text below.
        if (!title.isNullOrEmpty()) {
            // The 38dp start inset is the 18dp check slot plus the 8dp gap plus the item's own
            // start padding (12dp by default), so the header lines up with the item text.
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
    DropdownMenuItem(
        text = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (checked) {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Color.Black
                    )
                } else {
                    // The empty 18dp slot matches the checkmark's size, so item text lines up
                    // whether or not the item is checked.
                    Spacer(Modifier.width(18.dp))
                }
                Spacer(Modifier.width(8.dp))
                Text(
                    text = text,
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W500
                )
                // Trailing space keeps a gap after the longest label, since the menu sizes itself
                // to its widest item.
                Spacer(Modifier.width(30.dp))
            }
        },
        onClick = onClick,
        modifier = Modifier.height(36.dp)
    )
    // Pass showDivider = false on the last item so no divider is drawn against the menu's bottom
    // edge.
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
    val backgroundColor = if (dark) Color(0xFF393A3C) else Color.White
    val textColor = if (dark) Color(0xFF999999) else colorGLBlack30
    // Both branches are ARGB Long literals, so one Color call covers both themes.
    val dividerColor = Color(if (dark) 0xFF505050 else 0xFFF7F7F7)

    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = modifier.width(width),
        shape = RoundedCornerShape(12.dp),
        containerColor = backgroundColor,
    ) {
        // A null or empty title draws neither the header nor its divider, so content starts at the
        // top.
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
