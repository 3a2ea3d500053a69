/*
 * Sends an image URL and a distance-aware prompt to the configured model endpoint, then turns the
 * reply into a FoodRecognitionResult. recognizeFood gets its settings from AIConfiguration and its
 * prompt from AIPromptManager. It posts the request over the shared, lazily built OkHttpClient on
 * the IO dispatcher. It then reads output[0].content[0].text from the reply and passes that text
 * to parseFoodRecognitionResult, which cuts out the brace-delimited JSON and deserializes it.
 * Exceptions along this path are logged and returned as Result.failure instead of thrown, so
 * callers must inspect the Result.
 */
package emmo.golite.app.network.ai

import com.alibaba.fastjson.JSON
import emmo.golite.app.entity.ai.FoodRecognitionResult
import emmo.golite.app.utils.L
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Manages AI-powered food recognition from camera images.
 * Uses the Doubao (Volcano Engine) model for food identification.
 */
object CameraAIManager {

    private const val TAG = "CameraAIManager"

    /**
     * Built on first access and reused by every call; the 60-second connect, read and write
     * timeouts leave room for slow model replies.
     */
    internal val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Recognize food from an image and calculate its nutritional content.
     * @param imageURL The URL of the image.
     * @param distance Distance to the food, or null if unknown.
     * @return Result of FoodRecognitionResult.
     */
    suspend fun recognizeFood(imageURL: String, distance: Float? = null): Result<FoodRecognitionResult> {
        // The blocking execute() below runs on the IO dispatcher, so callers on the main thread
        // are not blocked.
        return withContext(Dispatchers.IO) {
            // Missing configuration, network errors, bad status codes and parse errors all land in
            // the catch below and become a failed Result.
            try {
                val config = AIConfiguration.getConfig()
                val prompt = AIPromptManager.makePromptForCameraAi(distance)

                // Build request body for Doubao Volcano Engine (ark)
                val requestBody = JSON.toJSONString(mapOf(
                    "model" to config.doubaoModel,
                    "thinking" to mapOf("type" to "disabled"),
                    "max_output_tokens" to 4000,
                    "input" to listOf(
                        mapOf(
                            "role" to "user",
                            "content" to listOf(
                                mapOf(
                                    "type" to "input_image",
                                    "image_url" to imageURL
                                ),
                                mapOf(
                                    "type" to "input_text",
                                    "text" to prompt
                                )
                            )
                        )
                    )
                ))

                val mediaType = "application/json".toMediaType()
                val body = requestBody.toRequestBody(mediaType)
                val request = Request.Builder()
                    .url(config.doubaoResponsesUrl)
                    .addHeader("Authorization", "Bearer ${config.doubaoApiKey}")
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build()

                // Synchronous call; an IOException from the network is converted to a failure by
                // the catch.
                val response = okHttpClient.newCall(request).execute()
                // For a non-2xx status, the error message carries both the code and the body text.
                if (!response.isSuccessful) {
                    throw Exception("HTTP ${response.code}: ${response.body?.string()}")
                }

                val responseBody = response.body?.string()
                    ?: throw Exception("Empty response body")

                L.d(TAG, "Response: $responseBody")

                // Extract text from the response output -> content -> text
                val responseJson = JSON.parseObject(responseBody)
                // Each step is null-safe, so a missing output array, content array or text field
                // reaches the throw. An empty array also ends in failure through the catch.
                val output = responseJson.getJSONArray("output")
                val firstOutput = output?.getJSONObject(0)
                val content = firstOutput?.getJSONArray("content")
                val firstContent = content?.getJSONObject(0)
                val text = firstContent?.getString("text")
                    ?: throw Exception("返回内容无有效文本")

                // Parse the JSON string from the response text
                val result = parseFoodRecognitionResult(text)
                // Overwrites anything the parsed JSON held in this field, so the result always
                // carries the URL that was sent.
                result.imageURL = imageURL

                Result.success(result)
            } catch (e: Exception) {
                L.e(TAG, "recognizeFood failed: ${e.message}")
                Result.failure(e)
            }
        }
    }

    /**
     * Parse the text content to find JSON structure and deserialize it.
     */
    internal fun parseFoodRecognitionResult(text: String): FoodRecognitionResult {
        // Greedy and DOTALL, so it spans from the first '{' to the last '}' across lines and drops
        // surrounding prose. For example, "Sure: {"a":{"b":1}} ok" yields {"a":{"b":1}}. Two
        // separate objects would be captured together with the text between them.
        val pattern = Pattern.compile("\\{.*\\}", Pattern.DOTALL)
        val matcher = pattern.matcher(text)
        if (matcher.find()) {
            val jsonStr = matcher.group()
            return JSON.parseObject(jsonStr, FoodRecognitionResult::class.java)
                ?: throw Exception("反序列化识别结果失败")
        } else {
            throw Exception("返回数据中未找到有效的 JSON 结构")
        }
    }
}
