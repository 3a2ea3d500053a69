/*
 * Lets the user pick one food photo from the album and turns it into a recognised meal. The album
 * callback receives the state holders and three suspend steps built here. createSticker cuts the
 * photo out on a private single-thread executor. uploadSticker stores the sticker unless it is the
 * captured photo itself. recognizeWithUrl sends the original's URL to CameraAIManager and
 * navigates when that succeeds. isWorking blocks new picks and, with loadingMessage, drives the
 * loading dialog, while uploadImage and decodeSampledBitmap are helpers for compressing, uploading
 * and down-sampling images.
 */
package emmo.golite.app.ui.screen.home

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import com.alibaba.fastjson.JSON
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.MealType
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.network.ai.CameraAIManager
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.utils.CloudStore
import emmo.golite.app.utils.MealUtils
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.LoadingDialog
import emmo.golite.app.view.easyphotos.EasyPhotos
import emmo.golite.app.view.easyphotos.GlideEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.math.max

/**
 * Food photo entry: a photo picked from the album is cut out locally into a sticker, both images
 * are uploaded, the original is recognised by the AI and the result opens food_camera_result. A
 * date of 0 means today.
 */
@Composable
fun FoodCameraScreen(mealType: MealType, date: Long) {
    val context = LocalContext.current
    // In inspection mode a locally remembered controller takes the place of LocalNavController, so
    // the preview can compose.
    val navController = if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    val scope = rememberCoroutineScope()
    // These states survive recomposition and are handed to StickerSelectCallback, which reads and
    // writes them while the pick is processed; uploadSticker also reads capturedBitmap for its
    // identity check.
    val isWorking = remember { mutableStateOf(false) }
    val loadingMessage = remember { mutableStateOf("") }
    val capturedBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val generatedSticker = remember { mutableStateOf<Bitmap?>(null) }
    val uploadedImageUrl = remember { mutableStateOf<String?>(null) }
    // Sticker cut-out runs on this single thread; it is shut down when the screen leaves.
    val cameraExecutor = remember { Executors.newSingleThreadExecutor() }
    // The executor is created once per screen entry. Keying the effect on Unit ties its disposal
    // to the screen leaving composition, not to any recomposition.
    DisposableEffect(Unit) {
        CameraExecutorDisposable(cameraExecutor)
    }

    // Each call switches to a dispatcher over the single executor, so at most one cut-out runs at
    // a time. The caller stays suspended until the bitmap comes back.
    val createSticker: suspend (Bitmap) -> Bitmap = { bitmap ->
        withContext(cameraExecutor.asCoroutineDispatcher()) { CreateStickerAction(context, bitmap)(this) }
    }
    // When no foreground was found the "sticker" is the photo itself, and no sticker is uploaded.
    val uploadSticker: suspend (Bitmap) -> String = { sticker ->
        if (sticker === capturedBitmap.value) ""
        else uploadImage(context, sticker, Bitmap.CompressFormat.PNG).getOrNull() ?: ""
    }
    // Takes the uploaded original's URL and the sticker URL, which may be empty. isWorking is
    // cleared before the result is examined, so the loading dialog closes on success and on
    // failure alike.
    val recognizeWithUrl: suspend (String, String?) -> Unit = { originalUrl, stickerUrl ->
        val result = CameraAIManager.recognizeFood(originalUrl)
        isWorking.value = false
        result.onSuccess {
            // The meal keeps the sticker when there is one.
            if (!stickerUrl.isNullOrEmpty()) {
                // Only a non-empty sticker URL replaces the recognised item's image and marks it
                // as a sticker; with an empty one the AI result keeps its own imageURL.
                it.imageURL = stickerUrl
                it.isSticker = true
            }
            // The whole result travels in the route as a JSON string, along with the meal's
            // database name and the date as received, 0 included.
            navController.navigate(
                Screen.FoodCameraResult.createRoute(JSON.toJSONString(it), MealUtils.getMealDbName(mealType), date)
            )
        }.onFailure {
            // A failure without a message still shows the toast, with an empty string filled in.
            GlobalTopToast.showMessage(context.getString(R.string.ai_calculate_failed, it.message ?: ""))
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            GLTitleBar(
                style = BackIconStyle.Close,
                isDarkMode = true,
                onBack = { navController.popBackStack() }
            )
            Spacer(modifier = Modifier.height(40.dp))
            // Frame for the food
            Box(
                modifier = Modifier
                    .padding(horizontal = 30.dp)
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .border(2.dp, Color.White.copy(alpha = 0.6f), RoundedCornerShape(30.dp)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.put_food_in_frame),
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W600
                )
            }
            Spacer(modifier = Modifier.weight(1f))
            // Album: the picked photo goes through StickerSelectCallback.
            Box(
                modifier = Modifier
                    .padding(bottom = 40.dp)
                    .size(72.dp)
                    .background(Color.White, CircleShape)
                    .glScaleClick {
                        // A second pick is refused while one is being processed, and when
                        // F.activity is null the tap does nothing.
                        if (isWorking.value) return@glScaleClick
                        val activity = F.activity ?: return@glScaleClick
                        // At most one photo can be picked. The file-provider authority is built
                        // from the application's package name.
                        EasyPhotos.createAlbum(activity, false, false, GlideEngine.getInstance())
                            .setFileProviderAuthority(F.app.packageName + ".FileProvider")
                            .setCount(1)
                            .start(
                                StickerSelectCallback(
                                    scope, context, createSticker, isWorking, loadingMessage,
                                    capturedBitmap, generatedSticker, uploadSticker, recognizeWithUrl,
                                    uploadedImageUrl
                                )
                            )
                    },
                contentAlignment = Alignment.Center
            ) {
                GLResImage(R.mipmap.ic_more_pic, Modifier.size(36.dp))
            }
        }
    }
    // The dismiss request is ignored, so the dialog closes only when isWorking turns false.
    LoadingDialog(visible = isWorking.value, message = loadingMessage.value, onDismissRequest = {})
}

/**
 * Writes the bitmap to a cache file in the given format and stores it through CloudStore. The
 * result carries the stored image's URL, or the upload's error.
 */
internal suspend fun uploadImage(context: Context, bitmap: Bitmap, format: Bitmap.CompressFormat): Result<String> =
    withContext(Dispatchers.IO) {
        // A random UUID name keeps separate uploads from overwriting each other's cache files. The
        // extension follows the format, and every format other than PNG is named .jpg.
        val file = File(context.cacheDir, UUID.randomUUID().toString() + if (format == Bitmap.CompressFormat.PNG) ".png" else ".jpg")
        // Quality 90 applies to lossy formats; PNG ignores it.
        file.outputStream().use { bitmap.compress(format, 90, it) }
        val result = CloudStore.uploadSuspend(file.path, file.name)
        // The cache file is removed once the upload returns, whether it succeeded or not.
        file.delete()
        // CloudStore's result is mapped to a Kotlin Result: its url on success, otherwise an
        // exception carrying its msg.
        if (result.isSuccess) Result.success(result.url) else Result.failure(Exception(result.msg))
    }

/**
 * Decodes the image file at path, sampled down by powers of two until its longer side is at most
 * maxSize pixels. Null when the file cannot be decoded.
 */
internal fun decodeSampledBitmap(path: String, maxSize: Int = 2048): Bitmap? {
    // The first pass reads only the dimensions and allocates no pixels.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, bounds)
    // Non-positive dimensions mean the file could not be read as an image.
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
    var sampleSize = 1
    // Example: for a 4032x3024 photo with maxSize 2048, 4032/1 exceeds 2048, so sampleSize becomes
    // 2. Then 4032/2 = 2016 fits, so the decode yields about 2016x1512. Integer division is used,
    // and the sample size stays a power of two.
    while (max(bounds.outWidth, bounds.outHeight) / sampleSize > maxSize) sampleSize *= 2
    return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
}

@Preview
@Composable
fun FoodCameraScreenPreview() {
    // The preview passes the current time rather than 0.
    FoodCameraScreen(MealType.BREAKFAST, System.currentTimeMillis())
}
