/*
 * Sends a free-text diet or workout note to a chat-style AI service and turns the reply into a
 * FoodAIResponse or WorkoutAIResponse. Each public suspend function builds a prompt and a
 * language-lock message, then shapes a request body for the chosen AISourceType. It passes that
 * body to executeRequest, which posts it through one shared client and pulls out the model's reply
 * text. The matching parse function then scans that text for a brace-delimited JSON fragment. Work
 * runs on Dispatchers.IO, and exceptions raised inside the try blocks come back as Result.failure
 * instead of propagating.
 */
package emmo.golite.app.network.ai

import com.alibaba.fastjson.JSON
import emmo.golite.app.utils.L
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 锻炼相关AI管理器
 * 负责处理卡洛里估算等锻炼AI功能
 */
object WorkoutAIManager
{

    private const val TAG = "WorkoutAIManager"

    // Built on first use and shared by both estimate calls, with 60-second connect, read and write
    // timeouts, so a slow model reply can hold a call for up to a minute per phase.
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /**
     * 估算饮食卡洛里用量
     */
    suspend fun estimateFoodCalorie(
        note: String,
        lastNote: String = "",
        mealType: String = "breakfast",
        source: AISourceType = AISourceType.DEEPSEEK
    ): Result<FoodAIResponse> = withContext(Dispatchers.IO) {
        // Catches HTTP, missing-content and JSON errors thrown by executeRequest, logs the message
        // and returns them as a failed Result.
        try {
            val config = AIConfiguration.getConfig()
            // The reply language is resolved from the note text only; lastNote and mealType play
            // no part in it.
            val userLanguageCode = AIPromptManager.resolveReplyLanguageCode(note)
            val languageConstraint = languageConstraint(userLanguageCode)
            // lastNote is inserted verbatim. With the default empty string, the prompt asks the
            // model to ignore it; otherwise the model is asked not to contradict its earlier
            // answer.
            val prompt = """
            你是一名专业的营养师与能量计算助手。
            现在用户会提供一段"饮食笔记"，格式为若干食物与数量，例如：玉米1根，鸡蛋2个，鸡胸肉100克。
            请你完成两件事：
            1) 估算这段笔记中**总热量（kcal）**；
            2) 用一段简短中文给出**食物与热量的分析**（可包含各食物的估算热量，注意个**各食物估算热量之和=总热量**）。
            3)给出一段小建议
            输出要求：只返回 JSON，字段为：
            {
              "calorie": 1234,          // 总热量(kcal)，整数,calorie不要估算，请使用各个实物热量和
              "aiComment": "……"        // 对本次饮食的热量分析（中文，字符串）
            }
            严格只返回 JSON，不要任何额外解释或前后缀。
            用户饮食笔记：$note
            你上次的返回结果：$lastNote。（若为空则忽略；若不为空，请参考其中识别结果，这次生成结果不要和上次返回结果矛盾）
            饮食类型：${mealType}
            """.trimIndent()

            // The chat-shaped body sends two system messages, the persona and then the language
            // lock, before the user prompt. DOUBAO also sends config.deepSeekModel. The TONGYI
            // body carries only the prompt, so the language lock is not sent for that source.
            val body = when (source) {
                AISourceType.DEEPSEEK, AISourceType.DOUBAO -> mapOf(
                    "model" to config.deepSeekModel,
                    "messages" to listOf(
                        mapOf("role" to "system", "content" to "你是一名专业的营养师与能量计算助手，返回 JSON。"),
                        mapOf("role" to "system", "content" to languageConstraint),
                        mapOf("role" to "user", "content" to prompt)
                    ),
                    "temperature" to 0.2,
                    "max_tokens" to 2000
                )
                AISourceType.TONGYI -> mapOf(
                    "input" to mapOf("prompt" to prompt)
                )
            }

            // executeRequest returns the model's message text, not the raw HTTP body, and that
            // text is what gets searched for JSON.
            val response = executeRequest(source, body, config)
            parseFoodResponse(response)
        } catch (e: Exception) {
            L.e(TAG, "estimateFoodCalorie failed: ${e.message}")
            Result.failure(e)
        }
    }

    /**
     * AI估算运动卡洛里用量
     */
    suspend fun estimateCalorie(
        userInput: String,
        userInfo: String = "",
        source: AISourceType = AISourceType.DEEPSEEK
    ): Result<WorkoutAIResponse> = withContext(Dispatchers.IO) {
        try {
            val config = AIConfiguration.getConfig()
            // The language is resolved from userInput alone; userInfo does not affect it.
            val userLanguageCode = AIPromptManager.resolveReplyLanguageCode(userInput)
            val languageConstraint = languageConstraint(userLanguageCode)
            // userInfo is placed unchanged after the word "当前". With the default empty string,
            // that line of the prompt carries no user details.
            val prompt = """
            你是一个专业的健身教练和卡路里计算助手。

            当前 $userInfo

            请根据用户输入的运动内容（类型、时长、运动量），结合科学卡路里计算方法，合理估算本次运动的能量消耗
            最后，请总结运动的表现，生成一句简短评价，并给出总评分（1～100 分）。

            输出格式必须为 JSON，字段包含：
            - name： 运动名称
            - calorie：总卡路里
            - aiComment：整体 AI 评价（字符串）
            - distance： 距离（公里），没有就空
            - aiScore：总评分（1~100 分）

            请严格只返回 JSON 数据，不要添加注释、前缀或后缀文字。
            用户输入内容如下：$userInput
            """.trimIndent()

            // Same body shapes as the food request. Only the persona text and the prompt differ,
            // and TONGYI again receives no language lock.
            val body = when (source) {
                AISourceType.DEEPSEEK, AISourceType.DOUBAO -> mapOf(
                    "model" to config.deepSeekModel,
                    "messages" to listOf(
                        mapOf("role" to "system", "content" to "你是一个专业的健身教练和卡路里计算助手。"),
                        mapOf("role" to "system", "content" to languageConstraint),
                        mapOf("role" to "user", "content" to prompt)
                    ),
                    "temperature" to 0.2,
                    "max_tokens" to 2000
                )
                AISourceType.TONGYI -> mapOf(
                    "input" to mapOf("prompt" to prompt)
                )
            }

            val response = executeRequest(source, body, config)
            parseWorkoutResponse(response)
        } catch (e: Exception) {
            L.e(TAG, "estimateCalorie failed: ${e.message}")
            Result.failure(e)
        }
    }

    /**
     * 执行 HTTP 请求
     */
    private fun executeRequest(source: AISourceType, body: Map<String, Any>, config: AIConfigValues): String {
        // DEEPSEEK and DOUBAO share the configured DeepSeek endpoint and the chat-completions
        // response shape, and TONGYI uses the app completion shape on the app's AI host. The
        // parsing branch below must stay aligned with this choice.
        val (baseUrl, apiKey) = when (source) {
            AISourceType.DEEPSEEK, AISourceType.DOUBAO -> 
                config.deepSeekApiUrl to config.deepSeekApiKey
            AISourceType.TONGYI -> 
                AIConfigValues.aiUrl("apps/YOUR_TONGYI_APP_ID/completion") to "YOUR_TONGYI_API_KEY"
        }

        // FastJSON serializes the nested maps and lists as JSON objects and arrays, giving the
        // chat or app request layout.
        val jsonBody = JSON.toJSONString(body)
        val requestBody = jsonBody.toRequestBody("application/json".toMediaType())

        val request = Request.Builder()
            .url(baseUrl)
            .addHeader("Authorization", "Bearer $apiKey")
            .addHeader("Content-Type", "application/json")
            .post(requestBody)
            .build()

        val call = okHttpClient.newCall(request)
        // execute() blocks the current thread. Both callers reach this point inside
        // withContext(Dispatchers.IO).
        val response = call.execute()

        if (!response.isSuccessful) {
            // A non-2xx status becomes an exception whose message includes the error body text,
            // for example "HTTP 401: {...}".
            throw Exception("HTTP ${response.code}: ${response.body?.string()}")
        }

        return response.body?.string()?.let { bodyString ->
            L.d(TAG, "Response: $bodyString")
            // Raw content is logged before parsing. A body that is not a JSON object, or that
            // does not parse, throws.
            val responseJson = JSON.parseObject(bodyString)
                ?: throw Exception("Invalid JSON response")

            when (source) {
                AISourceType.DEEPSEEK, AISourceType.DOUBAO -> {
                    val choices = responseJson.getJSONArray("choices")
                    // Only the first choice is read. A missing choices array or message object
                    // yields null, which falls through to the "No content" exception.
                    val message = choices?.getJSONObject(0)?.getJSONObject("message")
                    message?.getString("content") ?: throw Exception("No content in response")
                }
                AISourceType.TONGYI -> {
                    // For TONGYI the reply text is read from output.text. Anything else in the
                    // response is ignored.
                    responseJson.getJSONObject("output")?.getString("text")
                        ?: throw Exception("No text in response")
                }
            }
        } ?: throw Exception("Empty response body")
    }

    /**
     * 解析AI响应
     */
    private fun parseFoodResponse(content: String): Result<FoodAIResponse> {
    // The outer try returns any error from setting up the regex as a failure. Errors while parsing
    // a single fragment are handled by the inner catch.
    try {
        // 提取 JSON 部分（AI 可能会加一点额外文字，这里用正则取大括号部分）
        val pattern = java.util.regex.Pattern.compile(
            "\\{.*?\\}", 
            java.util.regex.Pattern.DOTALL
        )
        val matcher = pattern.matcher(content)

        // Fragments are tried in order, and the first one that parses wins. For example, in "Sure:
        // {"calorie": 450, "aiComment": "ok"} done" the first match parses and gives calorie 450.
        // If a fragment throws, the loop moves on to the next one.
        while (matcher.find()) {
            val jsonStr = matcher.group()
            try {
                // 使用 FastJSON 解析
                val jsonObject = com.alibaba.fastjson.JSON.parseObject(jsonStr)

                // 取字段
                val calorie = when (val v = jsonObject["calorie"]) {
                    is Int -> v
                    is Long -> v.toInt()
                    is Number -> v.toInt()
                    is String -> v.trim().toIntOrNull() ?: 0
                    else -> 0
                }
                val aiComment = jsonObject.getString("aiComment")
                
                return Result.success(FoodAIResponse(calorie = calorie, aiComment = aiComment))
            } catch (e: Exception) {
                L.e(TAG, "Failed to parse JSON: $jsonStr, error: ${e.message}")
                // 继续匹配下一个可能的 JSON 片段
            }
        }
        
        // This is reached when the text has no brace fragment at all, or when every fragment
        // failed to parse.
        return Result.failure(Exception("No valid JSON found in response"))
        
    } catch (e: Exception) {
        return Result.failure(e)
    }
}
    private fun parseWorkoutResponse(content: String): Result<WorkoutAIResponse> {
    try {
        // 提取 JSON 部分（AI 可能会加一点额外文字，这里用正则取大括号部分）
        val pattern = java.util.regex.Pattern.compile(
            "\\{.*?\\}", 
            java.util.regex.Pattern.DOTALL
        )
        val matcher = pattern.matcher(content)

        while (matcher.find()) {
            val jsonStr = matcher.group()
            try {
                // 使用 FastJSON 解析
                val jsonObject = com.alibaba.fastjson.JSON.parseObject(jsonStr)

                // 取字段
                val name = jsonObject.getString("name")
                // Uses the same conversion as the food parser, so a missing or non-numeric calorie
                // also becomes 0 here.
                val calorie = when (val v = jsonObject["calorie"]) {
                    is Int -> v
                    is Long -> v.toInt()
                    is Number -> v.toInt()
                    is String -> v.trim().toIntOrNull() ?: 0
                    else -> 0
                }
                val aiComment = jsonObject.getString("aiComment")
                // The distance stays null when it is absent or is a string that is not a number.
                // This includes the empty string the prompt allows for workouts without a
                // distance. A value of 3.5 is kept as 3.5.
                val distance = when (val v = jsonObject["distance"]) {
                    is Number -> v.toDouble()
                    is Float -> v.toDouble()
                    is Int -> v.toDouble()
                    is Long -> v.toDouble()
                    is String -> v.toDoubleOrNull()
                    else -> null
                }
                // Unlike calorie, an unusable or missing aiScore becomes null rather than 0. The
                // 1–100 range requested in the prompt is not checked here.
                val aiScore = when (val v = jsonObject["aiScore"]) {
                    is Int -> v
                    is Long -> v.toInt()
                    is Number -> v.toInt()
                    is String -> v.trim().toIntOrNull()
                    else -> null
                }

                return Result.success(
                    WorkoutAIResponse(
                        name = name,
                        calorie = calorie,
                        aiComment = aiComment,
                        distance = distance,
                        aiScore = aiScore
                    )
                )
            } catch (e: Exception) {
                L.e(TAG, "Failed to parse JSON: $jsonStr, error: ${e.message}")
                // 继续匹配下一个可能的 JSON 片段
            }
        }
        
        return Result.failure(Exception("No valid JSON found in response"))
        
    } catch (e: Exception) {
        return Result.failure(e)
    }
}

    // The returned text is sent as its own system message for the chat-shaped sources.
    // languageCode is inserted exactly as resolved.
    private fun languageConstraint(languageCode: String): String {
        return """
        language_lock:
        - aiComment must be written in $languageCode.
        - Keep a single language in aiComment.
        - Do not output Chinese unless user's input language is Chinese.
        """.trimIndent()
    }
}
