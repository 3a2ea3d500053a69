/*
 * Previews GLView centered in a full-size Box, with a Text as its content, once for each
 * GLViewParams value that the Provider class yields.
 */
package emmo.golite.app.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter

@Preview
@Composable
fun GLViewPreview(
    @PreviewParameter(Provider::class) params: GsonParams.GLViewParams
) = Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
    GLView {
        // Only the text field of each preview parameter is shown inside the GLView.
        Text(text = params.text)
    }
}
