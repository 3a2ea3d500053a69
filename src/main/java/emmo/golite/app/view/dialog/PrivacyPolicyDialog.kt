/*
 * Shows a privacy-consent panel with a title, a message whose two link phrases open the privacy or
 * terms page in a web screen, and two buttons. The message is built as an annotated string in
 * which each link phrase carries a "URL" annotation. The click handler reads the annotation at the
 * tapped character and picks which URL to navigate to. The buttons only call onClose or onConfirm,
 * so the caller decides what closing or agreeing does.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLTitleBar

@Composable
fun PrivacyPolicyDialog(
    onClose: () -> Unit,
    onConfirm: () -> Unit
) {
    val navController = LocalNavController.current
    // Both URLs are resolved during composition because the click lambda runs outside composition,
    // where stringResource cannot be called.
    val privacyUrl = stringResource(R.string.privacy_url)
    val termsUrl = stringResource(R.string.terms_url)
    // The message is split around the two link texts, which get a "URL" annotation each
    val message = buildAnnotatedString {
        withStyle(
            SpanStyle(
                color = colorResource(R.color.gl_black),
                fontSize = 15.sp
            )
        ) {
            // Keeps the message text before the first occurrence of the privacy link phrase; if
            // that phrase is absent, substringBefore returns the whole message.
            append(
                stringResource(R.string.privacy_dialog_message)
                    .substringBefore(stringResource(R.string.click_go_agree_line2))
            )
        }
        // The annotation covers everything appended until the matching pop, here exactly the link
        // phrase. For example, a 20-character prefix followed by a 6-character phrase gives an
        // annotated range of offsets 20 to 25.
        pushStringAnnotation(tag = "URL", annotation = "privacy")
        withStyle(
            SpanStyle(
                color = colorResource(R.color.gl_orange),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                textDecoration = TextDecoration.Underline
            )
        ) {
            append(stringResource(R.string.click_go_agree_line2))
        }
        // Closes the privacy annotation so the connecting text that follows is not treated as a
        // privacy link.
        pop()
        withStyle(
            SpanStyle(
                color = colorResource(R.color.gl_black),
                fontSize = 15.sp
            )
        ) {
            // The text between the two links comes from its own resource rather than from the
            // message resource.
            append(stringResource(R.string.click_go_agree_line3))
        }
        pushStringAnnotation(tag = "URL", annotation = "terms")
        withStyle (
            SpanStyle(
                color = colorResource(R.color.gl_orange),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                textDecoration = TextDecoration.Underline
            )
        ) {
            append(stringResource(R.string.click_go_agree_line4))
        }
        pop()
        // Takes what follows the terms phrase in the message; if that phrase is absent,
        // substringAfter returns the whole message.
        val substring = stringResource(R.string.privacy_dialog_message)
            .substringAfter(stringResource(R.string.click_go_agree_line4))
        // When the terms phrase ends the message, the remainder is empty and no trailing span is
        // added.
        if (substring.isNotEmpty()) {
            withStyle(
                SpanStyle(
                    color = colorResource(R.color.gl_black),
                    fontSize = 15.sp
                )
            ) {
                append(substring)
            }
        }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(GLColor.bg_0d7)
            .padding(20.dp)
            .navigationBarsPadding()
    ) {
        // With no back icon and an empty onBack, the title bar only shows the title.
        GLTitleBar(
            style = BackIconStyle.None,
            title = stringResource(R.string.privacy_dialog_title),
            onBack = {}
        )
        Spacer(modifier = Modifier.height(30.dp))
        // getStringAnnotations with start equal to end returns the annotations covering the tapped
        // character. A tap on plain text finds none, so nothing happens.
        ClickableText(
            text = message,
            modifier = Modifier.padding(horizontal = 10.dp),
            onClick = { offset ->
                message
                    .getStringAnnotations(tag = "URL", start = offset, end = offset)
                    .firstOrNull()?.let {
                        // Each annotation value maps to the URL captured above; the route built by
                        // Screen.Web.createRoute carries that URL to the web screen.
                        when (it.item) {
                            "privacy" -> navController.navigate(Screen.Web.createRoute(url = privacyUrl))
                            "terms" -> navController.navigate(Screen.Web.createRoute(url = termsUrl))
                        }
                    }
            }
        )
        Spacer(modifier = Modifier.height(40.dp))
        // Both buttons use weight 1f, so they share the row width equally once the spacer's width
        // is taken out.
        Row(modifier = Modifier.height(50.dp)) {
            GLScaleClickable(
                modifier = Modifier.weight(1f),
                onClick = { onClose() },
                content = {
                    Text(
                        text = stringResource(R.string.button_close_cn),
                        style = TextStyle(
                            textAlign = TextAlign.Center,
                            color = colorResource(R.color.gl_black),
                            fontSize = 16.sp,
                            lineHeight = 50.sp,
                            fontWeight = FontWeight.Bold
                        ),
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            )
            // Horizontal padding applies to both sides, so this spacer leaves a 30dp gap between
            // the buttons.
            Spacer(modifier = Modifier.padding(horizontal = 15.dp))
            GLScaleClickable(
                modifier = Modifier.weight(1f),
                onClick = { onConfirm() },
                content = {
                    Text(
                        text = stringResource(R.string.button_agree),
                        style = TextStyle(
                            textAlign = TextAlign.Center,
                            color = colorResource(R.color.gl_white),
                            fontSize = 16.sp,
                            lineHeight = 50.sp,
                            fontWeight = FontWeight.Bold
                        ),
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            )
        }
        Spacer(modifier = Modifier.height(20.dp))
    }
}

/**
 * Renders the dialog with no-op callbacks so it can be previewed in the IDE.
 */
@Composable
@Preview
fun PrivacyPolicyPreview() {
    PrivacyPolicyDialog(onClose = {}, onConfirm = {})
}
