package emmo.golite.app.view

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack30
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.utils.GLUtil

// ============ GLStyle Dropdown 预览 ============

@Preview(name = "列表式下拉菜单 - 深色", showBackground = true, widthDp = 400, heightDp = 200)
@Composable
fun GLStyleDropdownListMenuDarkPreview() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // expanded is true so the preview actually renders the menu; the third item passes a null
        // icon.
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
    val titleColor = if (isDark) Color(0xFF999999) else colorGLBlack30
    // This is the default item colour; a non-null textColor on an item overrides it.
    val itemTextColor = if (isDark) Color.White else colorGLBlack
    val dividerColor = Color(if (isDark) 0xFF505050 else 0xFFF7F7F7)

    GLStyleDropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        width = width,
        isDark = isDark
    ) {
        // Every section emits its title, even when its item list is empty.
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
                        // Feedback runs first, then the item's action, then the menu closes. If
                        // item.onClick throws, onDismissRequest is never reached and the menu
                        // stays open. The lambda is remembered per item and dismiss callback, so a
                        // new one is built only when either changes.
                        GLUtil.vibratorAndSound(F.app as Context)
                        item.onClick()
                        onDismissRequest()
                    }
                }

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
                    // Dividers go only between items of one section: three items give two
                    // dividers. An empty section skips the loop, so it shows its title alone.
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 0.dp),
                        thickness = 0.5.dp,
                        color = dividerColor
                    )
                }
            }

            // 组间分隔线（最后一组不显示）
            if (sectionIndex < sections.size - 1) {
                // Dividers between sections follow the same rule: three sections give two
                // dividers, with 4dp above and below each.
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
    // The 16sp line height over 14sp text keeps single lines compact; the placeholder style sets
    // no line height.
    val textStyle = TextStyle(
        color = colorResource(R.color.gl_black),
        fontSize = 14.sp,
        fontWeight = FontWeight.W600,
        lineHeight = 16.sp
    )
    // Container and indicator colours are all transparent, so the field draws only text,
    // placeholder and cursor, and any background or border must come from the caller's modifier.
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
