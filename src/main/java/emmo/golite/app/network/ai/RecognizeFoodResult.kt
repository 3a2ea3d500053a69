/*
 * Sends one image URL and a prompt built from an optional distance to the Doubao Responses
 * endpoint, then turns the reply into a FoodRecognitionResult. Key, URL and model come from
 * AIConfiguration.getConfig, the JSON is posted with CameraAIManager's OkHttp client, and the text
 * of the first content item of the first output entry is parsed. Every exception, from the config
 * lookup to parsing, is caught and returned as Result.failure.
 */
package emmo.golite.app.network.ai

import com.alibaba.fastjson.JSON
import emmo.golite.app.entity.ai.FoodRecognitionResult
import emmo.golite.app.utils.L
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The call uses the blocking execute(), so all the work runs on Dispatchers.IO and callers may
 * start it from the main thread.
 */
suspend fun recognizeFoodResult(distance: Float?, imageURL: String): Result<FoodRecognitionResult> {
    return withContext(Dispatchers.IO) {
        try {
            val config = AIConfiguration.getConfig()
            val prompt = AIPromptManager.makePromptForCameraAi(distance)

            val apiKey = config.doubaoApiKey
            val url = config.doubaoResponsesUrl  // 固定使用豆包

            // 构建请求（豆包Responses API格式）
            val requestBody = mapOf(
                "model" to config.doubaoModel,
                "thinking" to mapOf("type" to "disabled"),  // 关闭思考模式
                "max_output_tokens" to 4000,
                "input" to listOf(
                    mapOf(
                        "role" to "user",
                        "content" to listOf(
                            mapOf(
                                "type" to "input_image",
                                "image_url" to imageURL,
                            ),
                            mapOf(
                                "type" to "input_text",
                                "text" to prompt,
                            ),
                        ),
                    ),
                ),
            )

            val jsonBody = JSON.toJSONString(requestBody)
            val mediaType = "application/json".toMediaType()
            val body = jsonBody.toRequestBody(mediaType)

            // 创建请求
            val request = Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer $apiKey")
                .addHeader("Content-Type", "application/json")
                .post(body)
                .build()

            // 发送请求
            val response = CameraAIManager.okHttpClient.newCall(request).execute()

            if (!response.isSuccessful) {
                // A non-2xx status becomes a failure whose message carries the code and the error
                // body, for example "HTTP 401: ...".
                throw Exception("HTTP ${response.code}: ${response.body?.string()}")
            }

            val responseBody = response.body?.string() ?: throw Exception("Empty response body")

            L.d("CameraAIManager", "Response: $responseBody")

            // 解析响应（豆包Responses API格式）
            val json = JSON.parseObject(responseBody)
            // The safe calls turn a missing output array, content array or text into null and so
            // into the exception below; getJSONObject(0) on an empty array can throw instead, and
            // the catch makes that a failure too.
            val outputArray = json.getJSONArray("output")
            val firstOutput = outputArray?.getJSONObject(0)
            val contentArray = firstOutput?.getJSONArray("content")
            val firstContent = contentArray?.getJSONObject(0)
            val text = firstContent?.getString("text")
                ?: throw Exception("返回内容无有效文本")

            // 解析JSON响应
            val result = CameraAIManager.parseFoodRecognitionResult(text)
            // Stores the input URL on the parsed result so callers get it back together with the
            // recognition.
            result.imageURL = imageURL
            Result.success(result)
        } catch (e: Exception) {
            L.e("CameraAIManager", "recognizeFood failed: ${e.message}")
            Result.failure(e)
        }
    }
}
