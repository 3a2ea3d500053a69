package emmo.golite.app.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import emmo.golite.app.R

@Composable
fun LoadingDialog(
    visible: Boolean,
    message: String = stringResource(id = R.string.loading),
    containerColor: Color = MaterialTheme.colorScheme.surface.copy(alpha = 0.92f),
    indicatorColor: Color = Color(0xFFEFAE4F),
    textColor: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    onDismissRequest: () -> Unit
) {
    // Returning before Dialog removes the dialog window entirely when hidden, rather than keeping
    // an empty one.
    if (!visible) return

    // Back press closes the dialog only through onDismissRequest; a tap outside is ignored. Since
    // visibility comes from the caller, onDismissRequest must set visible to false, or the dialog
    // stays up.
    Dialog(
        onDismissRequest = { onDismissRequest() },
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false
        )
    ) {
        Surface(
            modifier = Modifier
                .padding(24.dp)
                .widthIn(max = 280.dp),
            shape = RoundedCornerShape(16.dp),
            color = containerColor,
            shadowElevation = 6.dp
        ) {
            // The minimum width keeps the card from shrinking narrower than the indicator for
            // short messages.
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

@Composable
fun GLDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    title: String? = null,
    items: List<String>,
    selectedIndex: Int,
    onItemSelected: (Int) -> Unit
) {
    GLDropdownMenu(
        expanded       = expanded,
        onDismissRequest = onDismissRequest,
        title          = title
    ) {
        // The last item gets no divider. An empty list shows only the title, and a selectedIndex
        // outside the list highlights nothing.
        items.forEachIndexed { i, item ->
            GLDropdownItem(
                selected     = i == selectedIndex,
                text         = item,
                onClick      = { onItemSelected(i); onDismissRequest() },
                showDivider  = i < items.size - 1
            )
        }
    }
}

/**
 * The background comes after the padding, so the 1dp line is inset by indent on both sides.
 */
@Composable
fun GLDivider(indent: Dp = 14.dp) = Spacer(
    Modifier
        .padding(horizontal = indent)
        .fillMaxWidth()
        .height(1.dp)
        .background(Color(0xFFF7F7F7))
)
