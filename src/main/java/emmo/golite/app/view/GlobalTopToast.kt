/*
 * Keeps one app-wide list of top toasts in Compose snapshot state, so a composable reading
 * `toasts` recomposes whenever items are added or removed. `show` wraps any composable content in
 * an item, appends it, and schedules a hide call on the main dispatcher after the duration. Items
 * leave the list only through `remove` or `clear`. `showMessage` builds a standard pill-shaped
 * message row and hands it to `show`.
 */
package emmo.golite.app.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object GlobalTopToast {
    private val _toasts = mutableStateListOf<TopToastItem>()
    /**
     * Callers get a read-only view of the backing state list, so reads still trigger
     * recomposition.
     */
    val toasts: List<TopToastItem> get() = _toasts

    // Adds the toast and asks the visibility controller to hide it after the given duration.
    fun show(
        content: @Composable () -> Unit,
        duration: Long = 2000L,
    ) {
        val item = TopToastItem(content = content)
        _toasts.add(item)
        // Running on the main dispatcher means hide is called on the main thread, by default 2000
        // ms after the toast is added.
        CoroutineScope(Dispatchers.Main).launch {
            delay(duration)
            ToastVisibilityController.hide(item.id)
        }
    }

    fun showMessage(text:String, emj:String = "") {
        // Empty text shows no toast at all, while an empty emoji only omits the leading Text.
        if (text.isEmpty()) return
        show( {
            // The first padding is the outer margin and the last is the inner inset, because the
            // shadow and background are drawn between them.
            Row(
                modifier = Modifier.padding(start = 20.dp, top = 4.dp, end = 20.dp)
                    .widthIn(min = 180.dp).heightIn(min = 45.dp)
                    .shadow(5.dp, RoundedCornerShape(25.dp), ambientColor = Color(0x59000000), spotColor = Color(0x59000000))
                    .background(GLColor.bg, RoundedCornerShape(25.dp))
                    .padding(horizontal = 25.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (emj.isNotEmpty()) {
                    Text(
                        text = emj,
                        modifier = Modifier.padding(end = 8.dp)
                    )
                }
                Text(
                    text = text,
                    style = TextStyle(
                        color = colorResource(R.color.gl_black_60),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W600,
                        textAlign = TextAlign.Center,
                    )
                )
            }
        } )
    }
    /**
     * Removes the item by equality, so an item that is not in the list leaves it unchanged.
     */
    fun remove(toast: TopToastItem) {
        _toasts.remove(toast)
    }

    fun clear() {
        _toasts.clear()
    }
}
