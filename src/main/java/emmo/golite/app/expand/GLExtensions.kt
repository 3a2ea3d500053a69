/*
 * Provides Compose modifiers for click feedback and visuals, plus helpers that convert, format and
 * pick body weights and route to the VIP screen. The click modifiers drop taps that come within
 * clickInterval of the last accepted one, then call GLUtil.vibratorAndSound before the handler.
 * The weight helpers read AppConfigProvider.appConfig on every call, so the unit, decimal places
 * and morning/evening preference in effect at call time decide each result. toKg and kg2Unit are
 * inverses for each unit; display helpers first convert a kilogram value to the configured unit,
 * then format it.
 */
package emmo.golite.app.expand

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.DecimalType
import emmo.golite.app.constant.DefaultWeightDisplayTime
import emmo.golite.app.constant.WeightUnit
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.ui.Screen
import emmo.golite.app.utils.GLUtil
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Throttles clicks per composition: time starts at 0, so the first click passes; with a 500 ms
 * interval, clicks at 1000 and 1300 keep only the first, and one at 1600 passes.
 */
fun Modifier.glClick(clickEffect: Boolean = true, clickInterval: Long = 500L, onClick: () -> Unit): Modifier =
    composed {
        var time by remember { mutableStateOf(0L) }

        // time is state read when the lambda runs, so rebuilding this lambda for a new onClick or
        // interval keeps the last accepted time.
        val sound: () -> Unit = remember(clickInterval, onClick) {
            {
                val now = System.currentTimeMillis()
                if (now - time >= clickInterval) {
                    time = now
                    GLUtil.vibratorAndSound(F.app)
                    onClick()
                }
            }
        }

        if (clickEffect) {
            clickable { sound() }
        } else {
            // A remembered interaction source with a null indication gives the same throttled
            // click without a ripple.
            clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { sound() }
        }
    }

fun Modifier.glShadow(shape: Shape = RectangleShape): Modifier = composed {
    shadow(
        elevation = 4.dp,
        shape = shape,
        ambientColor = Color.Black.copy(alpha = 0.2f),
        spotColor = Color.Black.copy(alpha = 0.2f)
    )
}

fun Modifier.glScaleClick(
    scale: Float = 0.9f,
    alpha: Float = 1f,
    pressedColorType: PressedColorType = PressedColorType.NONE,
    pressedColor: Color = Color.LightGray.copy(alpha = 0.5f),
    delay: Long = 0L,
    clickInterval: Long = 500L,
    onClick: () -> Unit
): Modifier = composed {
    // isPressed drives the scale and alpha springs and the pressed overlay; lastClickTime
    // throttles taps the same way glClick does.
    var isPressed by remember { mutableStateOf(false) }
    var lastClickTime by remember { mutableStateOf(0L) }
    // pointerInput(Unit) keeps its first handler, so the tap calls the latest onClick through this.
    val currentOnClick by rememberUpdatedState(onClick)
    // The press flag is set in a separate coroutine so a pending delay can be cancelled on release
    // without ending the gesture handler.
    val pressScope = rememberCoroutineScope()

    val scaleAnimation by animateFloatAsState(
        targetValue = if (isPressed) scale else 1f,
        animationSpec = spring(Spring.DampingRatioMediumBouncy, Spring.StiffnessLow)
    )

    val alphaAnimation by animateFloatAsState(
        targetValue = if (isPressed) alpha else 1f,
        animationSpec = spring(Spring.DampingRatioMediumBouncy, Spring.StiffnessLow)
    )

    // The BACKGROUND overlay is drawn before the content and the FOREGROUND overlay after it, so
    // only the foreground one covers the content; both sit ahead of scale and alpha in the chain,
    // so they fill the unscaled bounds.
    this.drawBehind {
        if ((pressedColorType == PressedColorType.BACKGROUND) && isPressed) drawRect(pressedColor)
    }.drawWithContent {
        drawContent()

        if ((pressedColorType == PressedColorType.FOREGROUND) && isPressed) drawRect(pressedColor)
    }.scale(scale = scaleAnimation).alpha(alphaAnimation).pointerInput(Unit) {
        detectTapGestures(onPress = {
            val job = pressScope.launch {
                // If the finger lifts before delay ends, the job is cancelled and isPressed never
                // becomes true, so a quick tap shows no press effect.
                delay(delay)
                isPressed = true
            }

            tryAwaitRelease()
            job.cancel()
            isPressed = false
        }, onTap = {
            val now = System.currentTimeMillis()
            if (now - lastClickTime >= clickInterval) {
                lastClickTime = now
                GLUtil.vibratorAndSound(F.app)
                currentOnClick()
            }
        })
    }
}

/**
 * Rounded rectangle of color behind the content, inset by horizontal and vertical.
 */
fun Modifier.glRoundRect(
    horizontal: Dp = 0.dp,
    vertical: Dp = 0.dp,
    color: Color,
    cornerRadius: Dp,
): Modifier = padding(horizontal = horizontal, vertical = vertical)
    .background(color, RoundedCornerShape(cornerRadius))

/**
 * Starts at 0.99 and springs to full size over 100 ms once, after the first composition sets
 * visible; graphicsLayer scaling leaves layout size unchanged.
 */
fun Modifier.screenScale(): Modifier = composed {
    var visible by remember { mutableStateOf(false) }
    val scale by androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (visible) 1f else 0.99f,
        animationSpec = tween(durationMillis = 100),
        label = "scale_anim"
    )

    LaunchedEffect(Unit) {
        visible = true
    }

    this.graphicsLayer {
        scaleX = scale
        scaleY = scale
    }
}

/**
 * Converts a value in the configured unit to kilograms, e.g. 100 jin gives 50, 100 pounds gives
 * about 45.36 and 10 stone about 63.50.
 */
fun Double.toKg(): Double {
    val appConfig = AppConfigProvider.appConfig

    return when (appConfig.weightUnit) {
        WeightUnit.JIN -> this / 2
        WeightUnit.KG -> this
        WeightUnit.POUND -> this / 2.20462
        WeightUnit.STONE -> this / 0.15747
    }
}

/**
 * Inverse of toKg, e.g. 50 kg gives 100 jin or about 110.23 pounds.
 */
fun Double.kg2Unit(): Double {
    val appConfig = AppConfigProvider.appConfig

    return when (appConfig.weightUnit) {
        WeightUnit.JIN -> this * 2
        WeightUnit.KG -> this
        WeightUnit.POUND -> this * 2.20462
        WeightUnit.STONE -> this * 0.15747
    }
}

@Composable
fun kg2UnitWithName(value: Double): String {
    // The argument is in kilograms; the number and unit label are joined without a space.
    return "${value.kg2Unit().glDecimalString()}${AppConfigProvider.appConfig.weightUnit.toDisplayString()}"
}

/**
 * [Double.withAdd] 把正数的 double 转为 +xx 显示
 */
fun Double.withAdd(): String {
    // Zero also gets a plus sign, so 0.0 becomes "+0.0" with one decimal place.
    return if (this >= 0.0) "+${glDecimalString()}" else glDecimalString()
}

/**
 * [Double.glDecimal] 根据规则取小数点后n位
 */
fun Double.glDecimal(): Double {
    val decimalType = AppConfigProvider.appConfig.decimalType
    val string = when (decimalType) {
        DecimalType.ONE -> {
            String.format(Locale.ROOT, "%.1f", this)
        }
        DecimalType.TWO -> {
            String.format(Locale.ROOT, "%.2f", this)
        }
    }
    return string.toDouble()
}

/**
 * [Double.glDecimalString] 根据规则取小数点后n位
 */
fun Double.glDecimalString(): String {
    return when (AppConfigProvider.appConfig.decimalType) {
        // Uses the default locale, so the separator can be a comma here, unlike glDecimal.
        DecimalType.ONE -> String.format("%.1f", this)
        DecimalType.TWO -> String.format("%.2f", this)
    }
}

/**
 * [Double.remove0] 如果是小数则去除末尾的0
 */
fun Double.remove0(): String {
    // Keeps 15 significant digits, then strips trailing zeros and a trailing separator, e.g. 2.5 ->
    // "2.50000000000000" -> "2.5", and 100.0 -> "100." -> "100".
    return String.format("%.15g", this).replace("0*$".toRegex(), "").replace("[.,]$".toRegex(), "")
}

/**
 * Positive values are orange, negative ones green and exact zero dark gray.
 */
fun Double.getWeightDiffColor(): Color =
    when {
        this > 0.0 -> Color(0xFFFF8C00)
        this < 0.0 -> Color(0xFF97C97C)
        else -> Color(0xFF393A3C)
    }

/**
 * Subtracts the next record's preferred weight from this one, e.g. 70.5 minus 71.0 gives -0.5; a
 * missing next record gives 0.0.
 */
fun WeightRecord.diff(next: WeightRecord?): Double {
    return if (next == null) {
        0.0
    } else {
        AppConfigProvider.appConfig
        getPreferWeight() - next.getPreferWeight()
    }
}

// The JVM name keeps the getter apart from getPreferWeight() below.
@get:JvmName("preferWeightValue")
val WeightRecord.preferWeight: Double
    get() = getPreferWeight()

/**
 * Uses the slot the config prefers and falls back to the other slot when that value is not above
 * zero, e.g. MORNING with morning 0 and evening 68.2 gives 68.2.
 */
fun WeightRecord.getPreferWeight(): Double {
    return when (AppConfigProvider.appConfig.defaultWeightDisplayTime) {
        DefaultWeightDisplayTime.MORNING -> if (morningValue > 0.0) morningValue else eveningValue
        DefaultWeightDisplayTime.EVENING -> if (eveningValue > 0.0) eveningValue else morningValue
    }
}

/**
 * [Double.isValidWeight] 判断合理的体重是否在20kg到300kg
 */
fun Double.isValidWeight(): Boolean {
    // The value is taken in the configured unit and checked in kilograms with both bounds
    // inclusive, e.g. 150 jin is 75 kg and passes, while 700 pounds is about 317.5 kg and fails.
    val kg = toKg()
    return 20 <= kg && kg <= 300
}

/**
 * [WeightUnit.toDisplayString] 显示体重单位
 */
@Composable
fun WeightUnit.toDisplayString(): String = when (this) {
    // stringResource needs a composition; toDisplayStringByApp gives the same labels outside one.
    WeightUnit.JIN -> stringResource(R.string.jin_unit)
    WeightUnit.KG -> stringResource(R.string.kilogram_unit)
    WeightUnit.POUND -> stringResource(R.string.pound_unit)
    WeightUnit.STONE -> stringResource(R.string.stone_unit)
}

/**
 * [WeightUnit.toDisplayStringByApp] 显示体重单位（手动选择app语言）
 */
fun WeightUnit.toDisplayStringByApp(): String {
    // Any exception while loading the label returns the literal "kg", whatever the unit.
    return try {
        when (this) {
            WeightUnit.JIN -> loadStringRes(R.string.jin_unit)
            WeightUnit.KG -> loadStringRes(R.string.kilogram_unit)
            WeightUnit.POUND -> loadStringRes(R.string.pound_unit)
            WeightUnit.STONE -> loadStringRes(R.string.stone_unit)
        }
    } catch (e: Exception) {
        "kg"
    }
}

fun Long.isMorning(): Boolean {
    // Reads the hour in the default time zone; hours 4 through 14 count, so 14:59 is morning while
    // 15:00 and 03:59 are not.
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    val hour = calendar[Calendar.HOUR_OF_DAY]
    return hour in 4..14
}

fun NavHostController.navigateToVip() {
    // Users who are not logged in go to the login screen instead of the VIP promotion.
    if (F.isLogin()) {
        navigate(Screen.VipPromotion.route)
    } else {
        navigate(Screen.Login.route)
    }
}
