package emmo.golite.app.ui.screen.home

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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.expand.glClick
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.toDisplayString
import emmo.golite.app.expand.withAdd
import emmo.golite.app.ui.LocalAppConfig
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.view.RoundedProgressBar
import emmo.golite.app.viewmodel.MoreViewModel

@Composable
fun TargetBlock(model: MoreViewModel, function: () -> Unit = {}) {
    val appConfig = if (LocalInspectionMode.current) {
        AppConfigProvider.previewAppConfig
    } else {
        LocalAppConfig.current
    }
    var progress by remember {
        mutableStateOf(0f)
    }
    // Padding comes before the background, so it acts as an outer margin. The clip comes before
    // glClick, so anything glClick draws stays inside the 30dp corners.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .padding(start = GLDimens.pageMargin, top = 25.dp, end = GLDimens.pageMargin)
            .fillMaxWidth()
            .background(colorResource(R.color.setting_bg_color), shape = RoundedCornerShape(30.dp))
            .clip(RoundedCornerShape(30.dp))
            .glClick {
                function()
            }) {
        Row(
            modifier = Modifier
                .padding(start = 16.dp, top = 12.dp, end = 16.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // Padding applied after size shrinks the content, so the icon draws in an 18dp by
                // 22dp area and leaves a 4dp gap before the label.
                Image(
                    painter = painterResource(R.mipmap.ic_zan),
                    contentDescription = null,
                    modifier = Modifier
                        .size(22.dp)
                        .padding(end = 4.dp)
                )
                Text(
                    stringResource(id = R.string.total_goal),
                    style = TextStyle(
                        fontFamily = FontFamily.Default,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFF393A3C)
                    )
                )
            }
            Spacer(modifier = Modifier.width(15.dp))
            // Weight lets the bar fill the width left between the label and the trailing spacer.
            RoundedProgressBar(
                progress = calProgress(model),
                modifier = Modifier.weight(1f),
                barHeight = 10.dp,
                trackColor = Color(0xFFF0F0F0),
                progressColor = colorResource(R.color.gl_orange),
                height = 26.dp
            )
            // Keeps the bar 15dp from the row's end padding.
            Spacer(modifier = Modifier.width(15.dp))
        }
        Row(
            modifier = Modifier.padding(top = 14.dp, bottom = 14.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            val weightStyle = TextStyle(
                fontFamily = fontRoundedMedium,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = colorResource(R.color.gl_black)
            )

            val topStyle = TextStyle(
                fontSize = 13.sp,
                fontWeight = FontWeight.W400,
                color = colorResource(R.color.gl_black_60)
            )
            // Three columns of equal weight split the row width evenly.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The value goes through kg2Unit before it is shown with the suffix of the
                // configured unit.
                Text(
                    text = (model.initWeight.kg2Unit()).glDecimalString()
                            + appConfig.weightUnit.toDisplayString(), style = weightStyle
                )
                Spacer(Modifier.height(5.dp))
                Text(text = stringResource(R.string.initial_weight), style = topStyle)
            }
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = (model.targetWeight.kg2Unit()).glDecimalString()
                            + appConfig.weightUnit.toDisplayString(),
                    style = weightStyle
                )
                Spacer(Modifier.height(5.dp))
                Text(text = stringResource(R.string.target_weight), style = topStyle)
            }
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // With no recorded weight a dash is shown instead of a change against the initial
                // weight.
                Text(
                    text = if (model.newestWeight == 0.0) "-" else ((model.newestWeight - model.initWeight).kg2Unit()
                        .withAdd() + appConfig.weightUnit.toDisplayString()),
                    style = weightStyle,
                    color = colorResource(if (model.newestWeight - model.initWeight > 0) R.color.gl_orange else R.color.gl_green),
                )
                Spacer(Modifier.height(5.dp))
                Text(text = stringResource(R.string.change), style = topStyle)
            }
        }
    }
}

// Share of the way from the initial to the target weight, clamped to 0..1.
private fun calProgress(model: MoreViewModel): Float {
    val targetWeight = model.targetWeight
    val initWeight = model.initWeight
    val newestWeight = model.newestWeight
    // A newest weight of 0.0 means no weigh-in is recorded, so the bar stays empty.
    if (newestWeight == 0.0) {
        return 0f
    } else {
        // Both differences share a sign whether the goal is to lose or to gain, so the ratio works
        // either way. Example: initial 80, target 70, newest 75 gives 5 / 10 = 0.5; initial 60,
        // target 70, newest 65 gives -5 / -10 = 0.5.
        val fl =
            (initWeight - newestWeight).toFloat() / (initWeight - targetWeight).toFloat()
        // Passing the target gives a ratio above 1; moving away from it gives a negative ratio.
        if (fl > 1f) {
            return 1f
        } else if (fl < 0f) {
            return 0f
        } else {
            return fl
        }
    }
}
