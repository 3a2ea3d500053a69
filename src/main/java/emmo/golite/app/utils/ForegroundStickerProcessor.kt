/*
 * Turns a photo into a sticker with the bundled u2netp.onnx model. createSticker first caps the
 * bitmap's size, then inferMask runs the model on a normalized 320×320 copy and scales the
 * resulting alpha mask back to the bitmap's size. renderSticker then layers a white outline, a
 * dotted shadow clipped to that outline and the masked subject, and crops the result to a centered
 * square. One ONNX session is built lazily, shared by all calls and guarded by @Synchronized. Any
 * thrown error, or a mask that is flat or empty, makes the result null.
 */
package emmo.golite.app.utils

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import androidx.core.graphics.createBitmap
import androidx.core.graphics.scale
import java.nio.Buffer
import java.nio.FloatBuffer
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

object ForegroundStickerProcessor {
    private const val TAG = "ForegroundSticker"
    private const val MODEL_NAME = "u2netp.onnx"
    private const val INPUT_SIZE = 320
    /**
     * Probabilities below 0.42 become fully transparent. Above it, alpha rises linearly from 0 at
     * 0.42 to 255 at 1.0, so 0.71 gives about 127.
     */
    private const val MASK_THRESHOLD = 0.42f
    /**
     * Pixels with alpha of 8 or less count as empty when bounds are measured, so faint
     * anti-aliased fringes do not widen the crop.
     */
    private const val ALPHA_THRESHOLD = 8

    /**
     * Read and written only inside the synchronized session(), so concurrent first calls load the
     * model once.
     */
    private var session: OrtSession? = null
    private val environment: OrtEnvironment by lazy { OrtEnvironment.getEnvironment() }

    @Synchronized
    private fun session(context: Context): OrtSession {
        session?.let { return it }

        return OrtSession.SessionOptions().use { options ->
            options.setIntraOpNumThreads(2)
            val bytes = context.assets.open(MODEL_NAME).use { it.readBytes() }
            environment.createSession(bytes, options).also { session = it }
        }
    }

    fun createSticker(context: Context, source: Bitmap): Bitmap? {
        return try {
            // Caps the longer side at 2048 so the full-size mask and output bitmaps stay bounded;
            // 4000×3000 becomes 2048×1536.
            val bitmap = source.downscale(2048)
            val mask = inferMask(context, bitmap) ?: return null
            bitmap.renderSticker(mask)
        } catch (throwable: Throwable) {
            Log.e(TAG, "Local sticker generation failed", throwable)
            null
        }
    }

    private fun inferMask(context: Context, source: Bitmap): Bitmap? {
        // The square model input distorts the aspect ratio here. The mask is scaled back to the
        // source's width and height afterwards, which restores it.
        val resized = source.scale(INPUT_SIZE, INPUT_SIZE, filter = true)
        val input = FloatBuffer.allocate(3 * INPUT_SIZE * INPUT_SIZE)
        val pixels = IntArray(INPUT_SIZE * INPUT_SIZE)
        resized.getPixels(pixels, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE)

        val mean = floatArrayOf(0.485f, 0.456f, 0.406f)
        val std = floatArrayOf(0.229f, 0.224f, 0.225f)
        // Writes all red values, then all green, then all blue, to match the [1, 3, 320, 320]
        // shape below. Each value is normalized with its channel's mean and std, e.g. red 255 → (1
        // − 0.485) / 0.229 ≈ 2.249.
        for (channel in 0..2) {
            for (pixel in pixels) {
                val value = when (channel) {
                    0 -> Color.red(pixel)
                    1 -> Color.green(pixel)
                    else -> Color.blue(pixel)
                } / 255f
                input.put((value - mean[channel]) / std[channel])
            }
        }
        (input as Buffer).rewind()

        val ortSession = session(context)
        val inputName = ortSession.inputNames.first()
        return OnnxTensor.createTensor(
            environment,
            input,
            longArrayOf(1, 3, INPUT_SIZE.toLong(), INPUT_SIZE.toLong()),
        ).use { tensor ->
            ortSession.run(mapOf(inputName to tensor)).use { outputs ->
                val outputTensor = outputs[0] as? OnnxTensor ?: return null
                val values = flattenMask(outputTensor.value)
                // Too few values to fill a 320×320 grid means there is no usable mask.
                if (values.size < INPUT_SIZE * INPUT_SIZE) return null
                maskBitmap(values, source.width, source.height)
            }
        }
    }

    /**
     * Flattens nested arrays recursively in order. Bytes are read as unsigned and mapped to 0..1.
     * Any other type yields an empty array, which the size check rejects.
     */
    private fun flattenMask(value: Any?): FloatArray {
        when (value) {
            is FloatArray -> return value
            is DoubleArray -> return value.map { it.toFloat() }.toFloatArray()
            is ByteArray -> return value.map { (it.toInt() and 0xff) / 255f }.toFloatArray()
            is Array<*> -> return value.flatMap { flattenMask(it).asList() }.toFloatArray()
            else -> return FloatArray(0)
        }
    }

    private fun maskBitmap(values: FloatArray, targetWidth: Int, targetHeight: Int): Bitmap? {
        // Values past the first 320×320 are dropped.
        val usable = values.copyOf(INPUT_SIZE * INPUT_SIZE)
        val minimum = usable.minOrNull() ?: return null
        val maximum = usable.maxOrNull() ?: return null
        val range = maximum - minimum
        // A near-constant output carries no foreground shape, so there is no mask.
        if (range < 0.001f) return null

        val pixels = IntArray(usable.size)
        for (index in usable.indices) {
            val raw = usable[index]
            // Values already in 0..1 are used as probabilities as they are. Values outside that
            // range go through a sigmoid, e.g. raw 2 → ≈0.88.
            val probability = if (raw in 0f..1f) raw else 1f / (1f + exp(-raw))
            val alpha = if (probability < MASK_THRESHOLD) {
                0
            } else {
                ((probability - MASK_THRESHOLD) / (1f - MASK_THRESHOLD) * 255f).toInt()
            }.coerceIn(0, 255)
            // Only the alpha matters later: the mask either cuts the photo via DST_IN or is
            // recolored to white via SRC_IN.
            pixels[index] = Color.argb(alpha, 255, 255, 255)
        }
        val smallMask = Bitmap.createBitmap(pixels, INPUT_SIZE, INPUT_SIZE, Bitmap.Config.ARGB_8888)
        return smallMask.scale(targetWidth, targetHeight, filter = true)
    }

    private fun Bitmap.renderSticker(mask: Bitmap): Bitmap? {
        // Rejects a mask with no pixel above ALPHA_THRESHOLD. The returned bounds are not used
        // here.
        mask.alphaBounds() ?: return null
        // The stroke is 1.5% of the longer side and the padding is 1.5 times that, rounded up. For
        // width 2048 this gives stroke 30.72, padding 47 and an outline offset of 30 px.
        val baseStroke = max(width, height) * 0.015f
        val padding = ceil(baseStroke * 1.5f).toInt()
        val result = createBitmap(width + padding * 2, height + padding * 2)
        val canvas = Canvas(result)
        val source = Rect(0, 0, width, height)
        val destination = Rect(padding, padding, width + padding, height + padding)
        val alphaPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        }
        val stroke = max(2, baseStroke.toInt())

        val outline = createBitmap(result.width, result.height)
        val outlineCanvas = Canvas(outline)
        // Draws the mask 20 times, shifted by the stroke around a circle in 18° steps and tinted
        // white. Their union forms a halo wider than the subject.
        repeat(20) { index ->
            val angle = 2.0 * Math.PI * index / 20.0
            val rect = RectF(destination)
            rect.offset(
                (cos(angle) * stroke).toFloat(),
                (sin(angle) * stroke).toFloat(),
            )
            outlineCanvas.drawBitmap(mask, null, rect, strokePaint)
        }
        canvas.drawBitmap(outline, 0f, 0f, null)

        val shadow = createBitmap(result.width, result.height)
        val shadowCanvas = Canvas(shadow)
        val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(76, 148, 148, 148)
        }
        // Dot spacing is 1/55 of the shorter side, with a minimum of 8. For 1536 it is 27 px, with
        // a dot radius of about 5.1.
        val spacing = max(8, min(width, height) / 55)
        for (y in padding until result.height step spacing) {
            for (x in padding until result.width step spacing) {
                shadowCanvas.drawCircle(x.toFloat(), y.toFloat(), spacing * 0.19f, shadowPaint)
            }
        }
        // DST_IN keeps dots only where the outline has alpha, so the pattern fills the halo only.
        shadowCanvas.drawBitmap(outline, 0f, 0f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        })
        canvas.drawBitmap(shadow, 0f, 0f, null)

        // The offscreen layer limits the DST_IN cut to the photo pixels, leaving the outline and
        // shadow already on the canvas untouched.
        val layer = canvas.saveLayer(null, null)
        canvas.drawBitmap(this, source, destination, null)
        alphaPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        canvas.drawBitmap(mask, null, RectF(destination), alphaPaint)
        alphaPaint.xfermode = null
        canvas.restoreToCount(layer)
        return result.cropTransparentCentered(padding)
    }

    /**
     * Scans every pixel and returns the tightest box around the visible ones, with exclusive right
     * and bottom edges.
     */
    private fun Bitmap.alphaBounds(): Rect? {
        val pixels = IntArray(width * height)
        getPixels(pixels, 0, width, 0, 0, width, height)
        var left = width
        var top = height
        var right = -1
        var bottom = -1
        pixels.forEachIndexed { index, pixel ->
            if (Color.alpha(pixel) > ALPHA_THRESHOLD) {
                val x = index % width
                val y = index / width
                left = min(left, x)
                right = max(right, x)
                top = min(top, y)
                bottom = max(bottom, y)
            }
        }
        // If no pixel qualifies, right stays at −1, below left, which is still width.
        return if (right >= left && bottom >= top) {
            Rect(left, top, right + 1, bottom + 1)
        } else {
            null
        }
    }

    private fun Bitmap.cropTransparentCentered(padding: Int): Bitmap? {
        val bounds = alphaBounds() ?: return null
        // The square side is the longer bounds side plus padding on both sides. For bounds of
        // 300×200 and padding 47, side is 394 and the content sits 47 and 97 px in.
        val side = max(bounds.width(), bounds.height()) + padding * 2
        val output = createBitmap(side, side)
        val left = (side - bounds.width()) / 2f - bounds.left
        val top = (side - bounds.height()) / 2f - bounds.top
        Canvas(output).drawBitmap(this, left, top, null)
        return output
    }

    private fun Bitmap.downscale(maxDimension: Int): Bitmap {
        val largest = max(width, height)
        // Returns the same bitmap instance when it is already small enough.
        if (largest <= maxDimension) return this
        val ratio = maxDimension.toFloat() / largest
        return scale((width * ratio).toInt(), (height * ratio).toInt(), filter = true)
    }
}
