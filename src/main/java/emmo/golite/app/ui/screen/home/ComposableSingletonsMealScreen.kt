/*
 * Holds one parameterless composable lambda as a shared object field; it shows the diet_input_hint
 * string at 13 sp, weight W600, colored from the gl_hint resource.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import emmo.golite.app.R

object ComposableSingletonsMealScreen {
    internal val `lambda$-2053119852`: @Composable (() -> Unit) = { Text( text = stringResource(R.string.diet_input_hint), fontSize = 13.sp, fontWeight = FontWeight.W600, color = colorResource(R.color.gl_hint) ); }
}
