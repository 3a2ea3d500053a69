/*
 * Builds the onboarding welcome screen for the AI coach in Jetpack Compose. AiWelcomePage stacks
 * the top logo row, the hero image block and a two-line gradient title in a column over a coach
 * background. It places a pill-shaped start button at the bottom. The only outward data flow is
 * the onStartExperienceClick callback, which the page hands to the button's click modifier. The
 * composables keep no state of their own besides remembered interaction state inside
 * AiBouncyButton, so each draws purely from resources and the modifiers it is given.
 */
package emmo.golite.app.ui.screen.coach

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.view.GLDarkBackground

/**
 * Lays two logo images side by side; each is sized by height only, so its width follows the
 * image's aspect ratio.
 */
@Composable
fun AiCoachTopLogo() {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Image(
            painter = painterResource(R.mipmap.ic_ai_logo_name),
            contentDescription = null,
            modifier = Modifier.height(28.dp)
        )
        // The 4dp gap separates the 28dp-high name image from the 23dp-high mark, and the row
        // centers the two vertically.
        Spacer(modifier = Modifier.width(4.dp))
        Image(
            painter = painterResource(R.mipmap.ic_ai_group_6),
            contentDescription = null,
            modifier = Modifier.height(23.dp)
        )
    }
}


/**
 * The caller's modifier is applied to the outer Box before fillMaxSize and the background, so
 * padding passed in, as in the preview, shrinks the painted area.
 */
@Composable
fun AiWelcomePage(modifier: Modifier = Modifier, onStartExperienceClick: () -> Unit) {
    Box(modifier = modifier.fillMaxSize().background(CoachColor.bg)) {

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // statusBarsPadding comes before the 20dp top padding, so the logo always sits 20dp
            // below the status bar whatever its height.
            Box(
                modifier = Modifier.fillMaxWidth()
                    .statusBarsPadding()
                    .padding(top = 20.dp, start = 16.dp, end = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                AiCoachTopLogo()
            }

            // The hero comes after the logo in the column, so its fractional height is taken from
            // the space the column still has left.
            HeroContainer()

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // One brush is built here and shared by both title lines, so the two lines show
                // the same two-color vertical gradient.
                val goradient =
                    Brush.verticalGradient(
                        listOf(
                            Color(0xFFFCA943),
                            Color(0xFFFF930F)
                        )
                    )

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // A fixed 24dp box holds the left pair of stars; the 4dp offset pushes the
                    // lower star past the box edge without changing the layout size, so the gap to
                    // the title stays 8dp.
                    Box(modifier = Modifier.size(24.dp)) {
                        Image(
                            painter = painterResource(R.mipmap.ic_ai_star6),
                            contentDescription = null,
                            modifier = Modifier.align(Alignment.TopStart)
                        )

                        Image(
                            painter = painterResource(R.mipmap.ic_ai_star5),
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .offset(x = 4.dp, y = 4.dp)
                        )
                    }

                    Spacer(Modifier.width(8.dp))

                    // The first title line uses 33sp, slightly smaller than the 36sp second line
                    // below, and takes its fill from the shared brush instead of a color.
                    Text(
                        text = stringResource(R.string.ai_welcome_title1),
                        style = TextStyle(
                            brush = goradient,
                            fontSize = 33.sp,
                            fontWeight = FontWeight.Black
                        )
                    )

                    Spacer(Modifier.width(8.dp))

                    // 右侧模块
                    Box(modifier = Modifier.size(24.dp)) {
                        // The right star box mirrors the left one: TopEnd and BottomStart
                        // alignment, with a negative x offset so the lower star leans outward.
                        Image(
                            painter = painterResource(R.mipmap.ic_ai_star4),
                            contentDescription = null,
                            modifier = Modifier.align(Alignment.TopEnd)
                        )

                        Image(
                            painter = painterResource(R.mipmap.ic_ai_star3),
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .offset(x = (-4).dp, y = 4.dp)
                        )
                    }
                }

                Spacer(Modifier.height(8.dp))

                Text(
                    text = stringResource(R.string.ai_welcome_title2),
                    style = TextStyle(
                        brush = goradient,
                        fontSize = 36.sp,
                        fontWeight = FontWeight.Black
                    )
                )
            }
        }


        // Modifier order matters here: padding and navigation bar insets are applied outside the
        // click modifier, so only the 166 by 60dp pill reacts to taps, and the background and
        // border are drawn on that same pill.
        AiBouncyButton(modifier = Modifier
            .align(Alignment.BottomCenter)
            .padding(bottom = 109.dp)
            .navigationBarsPadding()
            .glScaleClick { onStartExperienceClick() }.width(166.dp).height(60.dp).background(
                CoachColor.cardBgWithBorder,
                CircleShape
            ).border(1.dp, CoachColor.cardBorder, CircleShape)) {
            // SpaceBetween with 28dp side padding pins the label to the left and the arrow icon to
            // the right inside the pill.
            Row(
                modifier = Modifier.fillMaxSize().padding(start = 28.dp, end = 28.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // This label is a literal string, unlike the titles above, which come from string
                // resources.
                Text("Start my experience", style = MaterialTheme.typography.displayLarge.copy(fontSize = 16.sp, color = Color.White))
                Image(painter = painterResource(id = R.mipmap.ic_ai_next), modifier = Modifier.wrapContentSize(), contentDescription = null)
            }
        }

    }

}


/**
 * Holds the hero artwork: a full-bleed picture with an overlay image anchored to its bottom edge.
 */
@Composable
fun HeroContainer() {
    // fillMaxHeight(0.55f) gives the hero 55 percent of the maximum height its parent allows, for
    // example 440dp when 800dp is available.
    Box(modifier = Modifier.fillMaxWidth().fillMaxHeight(0.55f)) {
        // Crop scales the picture to cover the whole box and cuts off what overflows, so no empty
        // bands appear.
        Image(
            painter = painterResource(R.mipmap.ic_ai_welcome),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // FillWidth scales the overlay to the box width and keeps its aspect ratio, and
        // BottomCenter alignment makes it sit along the bottom of the picture.
        Image(painter = painterResource(R.mipmap.ic_ai_welcome_layer),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter),
            contentScale = ContentScale.FillWidth
        )
    }
}


/**
 * Draws its content inside a Box that takes the caller's modifier, so size, shape, background and
 * click handling all come from the call site.
 */
@Composable
fun AiBouncyButton(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    val scale by animateFloatAsState( targetValue = if (isPressed) 0.92f else 1f )

    Box(modifier = modifier) {
        content.invoke()
    }

}



/**
 * The preview wraps the page in the dark background with 16dp horizontal padding and passes an
 * empty click callback.
 */
@Preview
@Composable
fun AiWelcomePagePreview() {
    GLDarkBackground(modifier = Modifier.fillMaxSize()){
        AiWelcomePage(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)){

        }
    }
}
