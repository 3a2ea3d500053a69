package emmo.golite.app.view

import androidx.compose.ui.tooling.preview.Preview

/**
 * Preview of a component on the app's light page background.
 */
@Preview(showBackground = true, backgroundColor = 0xFFF4F4F4)
annotation class EPreview
