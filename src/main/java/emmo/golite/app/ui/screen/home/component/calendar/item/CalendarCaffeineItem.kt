/*
 * Draws one calendar day cell for caffeine intake: a circle that fills from the bottom in the
 * caffeine colour, in proportion to the day's intake against a stored daily target. The day number
 * sits inside the circle, and the intake in mg appears below it. Today's cell gets a coloured
 * ring, and every font size scales by progress. The preview renders today's cell at 50 mg.
 */
package emmo.golite.app.ui.screen.home.component.calendar.item

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tencent.mmkv.MMKV

import emmo.golite.app.R
import emmo.golite.app.constant.CalendarTab1Type
import emmo.golite.base.extensions.getDay
import emmo.golite.base.extensions.toYmd

/**
 * The progress parameter only scales text: at 1 the day number is 13sp and the lower lines are
 * 9sp, and at 0.5 they become 6.5sp and 4.5sp.
 */
@Composable
fun CalendarCaffeineItem(
    time: Long,
    caffeine: Double,
    progress: Float = 1f
) {
    // Compares the cell's date with the current date through toYmd. It is keyed only on time, so
    // it is recomputed when time changes, not when the clock passes midnight.
    val isToday by remember(time) {
        derivedStateOf {
            time.toYmd() == System.currentTimeMillis().toYmd()
        }
    }
    // Zero intake gives a single space instead of "0 mg". Otherwise the value is truncated, so
    // 49.9 shows as "49 mg".
    val desc by remember(caffeine) {
        derivedStateOf {
            if (caffeine == 0.0) " " else "${caffeine.toInt()} mg"
        }
    }
    // Fill is intake divided by the MMKV "caffeine_target" (default 100), clamped to 0..1: 50 mg
    // gives 0.5 and 250 mg gives 1. A zero target gives 0 rather than dividing. The target is read
    // only when caffeine changes.
    val value by remember(caffeine) {
        derivedStateOf {
            val target = MMKV.defaultMMKV().getInt("caffeine_target", 100)
            if (target == 0)
                0f
            else ((caffeine / target).toFloat()).coerceIn(0f, 1f)
        }
    }

    // The circle clip bounds the bottom-aligned fill box, so the grey disc shows a level rising
    // with value.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 圆点容器
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(CircleShape)
                .border(
                    width = 2.dp,
                    color = if (isToday) CalendarTab1Type.Caffeine.color else Color.Transparent,
                    shape = CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            // 背景圆点
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFFE8E8E8))
            )

            // 进度填充（从底部开始）
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(value)
                    .align(Alignment.BottomCenter)
                    .background(CalendarTab1Type.Caffeine.color)
            )

            // 日期文字
            Text(
                text = time.getDay().toString(),
                color = colorResource(R.color.gl_black),
                fontSize = (13 * progress).sp,
                fontWeight = FontWeight.W600
            )
        }

        // The blank line below the intake text uses the same scaled size.
        Spacer(Modifier.height(3.dp))

        // 咖啡因含量
        Text(
            text = desc,
            color = colorResource(R.color.gl_black_60),
            fontSize = (9 * progress).sp,
            fontWeight = FontWeight.W600,
            lineHeight = (9 * progress).sp
        )

        // 占位行
        Text(
            text = " ",
            fontSize = (9 * progress).sp,
            fontWeight = FontWeight.W600,
            lineHeight = (9 * progress).sp
        )
    }
}

/**
 * Uses the default progress of 1.
 */
@Composable
@Preview
fun CalendarCaffeineItemPreview() {
    CalendarCaffeineItem(
        time = System.currentTimeMillis(),
        caffeine = 50.0
    )
}
