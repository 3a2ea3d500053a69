package emmo.golite.app.view

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.allowHardware
import coil3.request.crossfade
import emmo.golite.app.R
import java.io.File

@Composable
fun GLDivider(
    color: Color = Color(0xFFECECEC),
    thickness: Dp = 0.5.dp,
    horizontalPadding: Dp = 0.dp
) {
    // Padding comes before the background, so the painted line is inset by horizontalPadding on
    // each side.
    Box(
        modifier = Modifier
            .padding(start = horizontalPadding, end = horizontalPadding)
            .fillMaxWidth()
            .height(thickness)
            .background(color)
    ) {}
}

@Composable
fun GLVerticalDivider(
    color: Color = Color.LightGray,
    thickness: Dp = 0.5.dp,
    horizontalPadding: Dp = 0.dp
) {
    // Horizontal padding widens the layout slot: 0.5dp thickness with 8dp padding takes 16.5dp,
    // but only the 0.5dp centre is painted.
    Box(
        modifier = Modifier
            .padding(start = horizontalPadding, end = horizontalPadding)
            .fillMaxHeight()
            .width(thickness)
            .background(color)
    ) {}
}

@Composable
fun GLImage(
    res: String,
    crossfade: Boolean = true,
    allowHardware: Boolean = true,
    scale: ContentScale = ContentScale.Crop,
    placeholder: Painter? = null,
    error: Painter? = null,
    modifier: Modifier = Modifier
) {
    // Non-empty values that are not http(s) URLs are treated as local file paths
    var data: Any = res
    if (!res.startsWith("http://") && !res.startsWith("https://") && res.isNotEmpty()) {
        data = Uri.fromFile(File(res))
    }
    AsyncImage(
        model = ImageRequest.Builder(LocalContext.current)
            .data(data)
            .crossfade(crossfade)
            .allowHardware(allowHardware)
            .build(),
        modifier = modifier,
        contentDescription = null,
        placeholder = placeholder,
        error = error,
        contentScale = scale,
    )
}

@Composable
fun GLResImage(
    resId: Int,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Fit,
    color: Color? = null
) {
    // A null color leaves the drawable's own colors untinted.
    Image(
        painter = painterResource(resId),
        modifier = modifier,
        contentScale = scale,
        colorFilter = color?.let { ColorFilter.tint(it) },
        contentDescription = null,
    )
}

@Composable
fun GLAvatar(avatarUrl: String, modifier: Modifier = Modifier) {
    // The default avatar shows both while loading and on failure; clipping follows the caller's
    // modifier, so it applies to the final size.
    GLImage(
        res = avatarUrl,
        placeholder = painterResource(R.mipmap.ic_default_avatar),
        error = painterResource(R.mipmap.ic_default_avatar),
        modifier = modifier.clip(CircleShape)
    )
}
