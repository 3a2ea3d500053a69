/*
 * Renders a dropdown selector that shows the current entry in a tan label with an arrow and, when
 * tapped, opens a white rounded menu listing every entry. The open/closed flag is local state, but
 * the selected index is owned by the caller, who must pass back the new index after onMenuSelect
 * fires for the check mark and label to move.
 */
package emmo.golite.app.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.expand.glScaleClick

/**
 * selectedIndex must be a valid index of menuList: an empty list, or an index past the end, makes
 * menuList[selectedIndex] throw.
 */
@Composable
fun GLMenu(
    menuList: List<String>,
    selectedIndex: Int = 0,
    modifier: Modifier = Modifier,
    onMenuSelect: (Int) -> Unit
) {
    // Remembered so the menu stays open or closed across recompositions; it is reset to false on
    // dismissal and after any pick.
    var showMenu by remember { mutableStateOf(false) }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The click handler passed to glScaleClick only opens the menu and does not change the
        // selection.
        Row(
            modifier = Modifier.glScaleClick {
                showMenu = true
            },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = menuList[selectedIndex],
                color = Color(0xFFBFA07D),
                fontSize = 14.sp,
                fontWeight = FontWeight.W600
            )

            Icon(
                Icons.Filled.ArrowDropDown,
                "Checked",
                modifier = Modifier.size(18.dp),
                tint = Color(0xFFBFA07D)
            )
        }


        // Dismissing from outside clears showMenu without calling onMenuSelect, so the selection
        // stays unchanged.
        DropdownMenu(
            modifier = Modifier.background(Color.White),
            expanded = showMenu,
            onDismissRequest = { showMenu = false },
            offset = DpOffset(0.dp, 0.dp),
            shape = RoundedCornerShape(12.dp),
        ) {
            for (index in menuList.indices) {
                val menuString = menuList[index]

                // A click reports the item's index first, then closes the menu.
                DropdownMenuItem(text = {
                    Row(verticalAlignment = Alignment.Top) {
                        if (index == selectedIndex) {
                            Icon(
                                Icons.Filled.Check,
                                "Checked",
                                modifier = Modifier.size(18.dp),
                                tint = Color.Black
                            )
                        } else {
                            // Matches the 18dp check icon so unselected labels line up with the
                            // selected one.
                            Spacer(modifier = Modifier.width(18.dp))
                        }

                        Spacer(modifier = Modifier.width(5.dp))

                        Text(text = menuString)

                        Spacer(modifier = Modifier.width(50.dp))
                    }
                }, onClick = {
                    onMenuSelect(index)
                    showMenu = false
                }, modifier = Modifier.height(40.dp))

                // Dividers go only between items, so three entries get two dividers and none
                // follows the last.
                if (index != menuList.size - 1) {
                    GLDivider()
                }
            }
        }
    }

}
