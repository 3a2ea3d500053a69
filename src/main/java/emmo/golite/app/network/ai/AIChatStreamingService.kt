/*
 * Streams an AI coach's chat reply over server-sent events from a remote chat endpoint, and hands
 * each text chunk to caller callbacks. startStreaming cancels any earlier work, then builds a
 * message list: the trainer's system prompt, a language-lock prompt, an optional text summary of
 * the user's locally stored weight, daily status, meals, water and workouts, then the prior turns
 * and the new message. executeStreamingRequest sends that list with OkHttp and parses each SSE
 * event through parseSSEContent. currentCall, preparationJob and the 10-minute userInfoCache are
 * shared across calls, and stop() cancels both pending pieces. One shared instance is reached
 * through getInstance.
 */
package emmo.golite.app.network.ai

import com.alibaba.fastjson.JSON
import com.chuckerteam.chucker.api.ChuckerInterceptor
import emmo.golite.app.F
import emmo.golite.app.constant.MoodType
import emmo.golite.app.constant.PeriodType
import emmo.golite.app.constant.PoopType
import emmo.golite.app.constant.SelfReviewType
import emmo.golite.app.constant.SleepType
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.DailyRecord_
import emmo.golite.app.entity.db.FoodMealRecord
import emmo.golite.app.entity.db.WaterRecord
import emmo.golite.app.entity.db.WaterRecord_
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.entity.db.WeightRecord_
import emmo.golite.app.entity.db.WorkoutRecord
import emmo.golite.app.entity.db.WorkoutRecord_
import emmo.golite.app.ui.screen.coach.AITrainer
import emmo.golite.app.utils.L
import emmo.golite.app.utils.UserStore
import emmo.golite.base.extensions.toYmd
import emmo.golite.base.view.wheelpicker.utils.DateUtils
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class AIChatStreamingService {

    /**
     * Built on first use. Each of the three timeouts is 60 seconds, and Chucker's interceptor
     * records every request and response for in-app inspection.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(ChuckerInterceptor(F.app))
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /**
     * The HTTP call in flight. It is set in executeStreamingRequest and cleared by stop() or by
     * the OkHttp callbacks, so it is touched both on the main thread and on OkHttp's callback
     * threads.
     */
    private var currentCall: Call? = null
    private var preparationJob: Job? = null
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope. Main.immediate runs a
     * launched block at once when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    companion object {
        private const val TAG = "AIChatStreaming"
        @Volatile
        private var instance: AIChatStreamingService? = null
        // Double-checked locking. The @Volatile read skips the lock once the instance exists, and
        // the second null check inside synchronized stops two threads from each creating one.
        fun getInstance(): AIChatStreamingService =
            instance ?: synchronized(this) {
                instance ?: AIChatStreamingService().also { instance = it }
            }
    }

    /**
     * Keyed by DataRange name. The value is the generated summary text paired with the
     * epoch-millis time it was built.
     */
    private val userInfoCache: MutableMap<String, Pair<String, Long>> = mutableMapOf()
    /**
     * 10 × 60 × 1000 = 600,000 ms, or ten minutes.
     */
    private val cacheTTL: Long = 10 * 60 * 1000

    /**
     * The job is cancelled before the call so no new request is built. The OkHttp callbacks check
     * isCanceled and return quietly, so a stopped stream reports no error. Chunks already posted
     * to the scope can still be delivered.
     */
    fun stop() {
        preparationJob?.cancel()
        preparationJob = null
        currentCall?.cancel()
        currentCall = null
    }

    /**
     * 开始流式输出（DeepSeek + Doubao）
     */
    fun startStreaming(
        message: String,
        history: List<ChatTurn> = emptyList(),
        trainer: AITrainer,
        source: AISourceType = AISourceType.DEEPSEEK,
        range: DataRange = DataRange.NONE,
        language: String = "zh-CN",
        onReceive: (String) -> Unit,
        onComplete: () -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        // Only one stream is live at a time. Starting a new one silently cancels the previous
        // request.
        stop()

        // The block never suspends. When it is called on the main thread it therefore runs to the
        // end, including the database reads in getUserInfo, before launch returns.
        preparationJob = scope.launch {
            try {
                val config = AIConfiguration.getConfig()
                when (source) {
                    // TONGYI has no chat endpoint of its own; it streams from the DeepSeek one.
                    AISourceType.DEEPSEEK, AISourceType.TONGYI -> {
                        requestDeepSeekStreaming(
                            config = config,
                            trainer = trainer,
                            range = range,
                            history = history,
                            message = message,
                            language = language,
                            onReceive = onReceive,
                            onComplete = onComplete,
                            onError = onError,
                        )
                    }

                    AISourceType.DOUBAO -> {
                        requestDoubaoStreaming(
                            config = config,
                            trainer = trainer,
                            range = range,
                            history = history,
                            message = message,
                            language = language,
                            onReceive = onReceive,
                            onComplete = onComplete,
                            onError = onError,
                        )
                    }
                }
            } catch (error: CancellationException) {
                // On the JVM, java.util.concurrent.CancellationException is the coroutine
                // cancellation type. Rethrowing it keeps a stop() from being reported through
                // onError.
                throw error
            } catch (error: Exception) {
                // Only failures raised while preparing the request arrive here, such as a failing
                // getConfig or database read, and they arrive on the main thread. Network errors
                // are reported from executeStreamingRequest.
                onError(error)
            }
        }
    }

    private fun requestDeepSeekStreaming(
        config: AIConfigValues,
        trainer: AITrainer,
        range: DataRange,
        history: List<ChatTurn>,
        message: String,
        language: String,
        onReceive: (String) -> Unit,
        onComplete: () -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        // The reply language is resolved from the message text together with the requested
        // language. It feeds a second system message that pins the answer to that language.
        val replyLanguage = AIPromptManager.resolveReplyLanguageCode(message, language)
        val messages = mutableListOf<Map<String, Any>>()
        messages.add(mapOf("role" to "system", "content" to AIPromptManager.makePromptForTrainer(trainer)))
        messages.add(mapOf("role" to "system", "content" to AIPromptManager.languageLockPrompt(replyLanguage)))

        // This can return text up to ten minutes old from userInfoCache. For DataRange.NONE it
        // returns null, and then no data message is added.
        val userInfo = getUserInfo(range)
        if (userInfo != null) {
            messages.add(mapOf("role" to "user", "content" to userInfo))
        }

        // Past turns sit between the data message and the new question, in the order given, with
        // each Role mapped to the API's role string.
        history.forEach { turn ->
            val role = when (turn.role) {
                ChatTurn.Role.USER -> "user"
                ChatTurn.Role.ASSISTANT -> "assistant"
            }
            messages.add(mapOf("role" to role, "content" to turn.content))
        }

        messages.add(mapOf("role" to "user", "content" to message))

        val requestBody = mapOf(
            "model" to config.deepSeekModel,
            "stream" to true,
            "temperature" to 1.0,
            "messages" to messages,
        )
        // This logs the full message list, including the user's recorded data.
        L.d(TAG, "DeepSeek request messages: $messages")
        executeStreamingRequest(
            url = config.deepSeekApiUrl,
            apiKey = config.deepSeekApiKey,
            requestBody = requestBody,
            onReceive = onReceive,
            onComplete = onComplete,
            onError = onError,
        )
    }


    /**
     * Builds the same message list as requestDeepSeekStreaming. The body differs: it caps the
     * reply at 600 tokens and sends thinking type "disabled".
     */
    private fun requestDoubaoStreaming(
        config: AIConfigValues,
        trainer: AITrainer,
        range: DataRange,
        history: List<ChatTurn>,
        message: String,
        language: String,
        onReceive: (String) -> Unit,
        onComplete: () -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        val replyLanguage = AIPromptManager.resolveReplyLanguageCode(message, language)
        val messages = mutableListOf<Map<String, Any>>()
        messages.add(mapOf("role" to "system", "content" to AIPromptManager.makePromptForTrainer(trainer)))
        messages.add(mapOf("role" to "system", "content" to AIPromptManager.languageLockPrompt(replyLanguage)))

        val userInfo = getUserInfo(range)
        if (userInfo != null) {
            messages.add(mapOf("role" to "user", "content" to userInfo))
        }

        history.forEach { turn ->
            val role = when (turn.role) {
                ChatTurn.Role.USER -> "user"
                ChatTurn.Role.ASSISTANT -> "assistant"
            }
            messages.add(mapOf("role" to role, "content" to turn.content))
        }

        messages.add(mapOf("role" to "user", "content" to message))
        L.d(TAG, "Doubao request messages: $messages")
        val requestBody = mapOf(
            "model" to config.doubaoModel,
            "stream" to true,
            "temperature" to 1.0,
            "max_tokens" to 600,
            "thinking" to mapOf("type" to "disabled"),
            "messages" to messages,
        )

        executeStreamingRequest(
            url = config.doubaoApiUrl,
            apiKey = config.doubaoApiKey,
            requestBody = requestBody,
            onReceive = onReceive,
            onComplete = onComplete,
            onError = onError,
        )
    }

    /**
     * 执行流式请求（SSE）
     */
    private fun executeStreamingRequest(
        url: String,
        apiKey: String,
        requestBody: Map<String, Any>,
        onReceive: (String) -> Unit,
        onComplete: () -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        // fastjson turns the nested maps and lists into the JSON request body.
        val bodyString = JSON.toJSONString(requestBody)
        L.d(TAG, "Request URL: $url")
        L.d(TAG, "Request body: $bodyString")

        val requestBodyObj = bodyString.toRequestBody("application/json".toMediaType())
        val request = Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer $apiKey")
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "text/event-stream")
            .post(requestBodyObj)
            .build()

        // The new call replaces currentCall before enqueue, so stop() can reach it even before the
        // first byte arrives.
        currentCall = okHttpClient.newCall(request)
        currentCall?.enqueue(object : Callback {
            // A failure caused by stop() is swallowed. Any other IOException goes to onError on
            // OkHttp's thread.
            override fun onFailure(call: Call, e: java.io.IOException) {
                if (call.isCanceled()) return
                currentCall = null
                onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // The call is cleared only if it is still this one. A newer call stored by a later
                // startStreaming must stay cancellable.
                if (call.isCanceled()) {
                    if (currentCall === call) currentCall = null
                    response.close()
                    return
                }
                // From here on, onError runs directly on OkHttp's callback thread. onReceive and
                // onComplete are posted to the main scope instead. currentCall keeps this call
                // while the body streams, so stop() can still cancel it.

                if (!response.isSuccessful) {
                    // The error body is read as a string, so the caller sees the status code and
                    // the server's message together, e.g. "HTTP 401: {...}".
                    val errorBody = response.body?.string()
                    onError(Exception("HTTP ${response.code}: $errorBody"))
                    return
                }

                val source = response.body?.source()
                if (source == null) {
                    onError(Exception("Empty response body"))
                    return
                }

                try {
                    val buffer = StringBuilder()
                    // SSE 事件之间通过空行分隔，单个事件内部可能含有多行 data:
                    while (!source.exhausted()) {
                        // readUtf8Line returns null at end of stream, which ends the loop the same
                        // way exhaustion does.
                        val line = source.readUtf8Line() ?: break

                        if (line.isEmpty()) {
                            val event = buffer.toString()
                            buffer.setLength(0)

                            if (event.isEmpty()) continue

                            // Events with no data line, or whose JSON holds no recognised text
                            // field, are skipped rather than ended on.
                            val content = parseSSEContent(event) ?: continue
                            // On the terminal marker, onComplete is posted and the method returns.
                            // The finally block still closes the response, and nothing after the
                            // loop runs, so completion is not sent twice.
                            if (content == "[DONE]") {
                                scope.launch { onComplete() }
                                return
                            }

                            scope.launch { onReceive(content) }
                            continue
                        }

                        buffer.append(line).append('\n')
                    }

                    // The stream can end without a final blank line. Whatever is left in buffer is
                    // parsed so the last chunk is not lost.
                    val remaining = buffer.toString()
                    if (remaining.isNotEmpty()) {
                        val content = parseSSEContent(remaining)
                        if (content != null && content != "[DONE]") {
                            scope.launch { onReceive(content) }
                        }
                    }

                    // Reached when the body ends without a [DONE] marker. The reply is still
                    // treated as complete.
                    scope.launch { onComplete() }

                } catch (e: Exception) {
                    // stop() cancels the call, which makes the blocking read throw. That exception
                    // is dropped, so a user stop is not reported as an error.
                    if (call.isCanceled()) return
                    currentCall = null
                    onError(e)
                } finally {
                    response.close()
                }
            }
        })
    }

    /**
     * 从 SSE 事件中拼出 JSON 内容并解析
     */
    private fun parseSSEContent(eventText: String): String? {
        // Only lines starting with "data:" count, with the prefix stripped and the payload
        // trimmed. A "[DONE]" payload returns straight from parseSSEContent, even when other data
        // lines exist.
        val dataLines = eventText
            .split("\n")
            .mapNotNull { line ->
                if (!line.startsWith("data:")) return@mapNotNull null
                val payload = line.removePrefix("data:").trim()
                if (payload == "[DONE]") return "[DONE]"
                payload
            }

        if (dataLines.isEmpty()) return null

        // Multi-line data payloads are joined with no separator, which rebuilds one JSON object
        // split across lines.
        val json = dataLines.joinToString(separator = "")

        try {
            val jsonObj = JSON.parseObject(json) ?: return null
            // Fields are tried in this order: choices[0].delta.content,
            // choices[0].message.content, output_text, result, data.output_text. If delta is
            // present but has no content, such as a role-only first chunk, null is returned at
            // once without trying the later fields.
            jsonObj.getJSONArray("choices")?.let { choices ->
                if (choices.isNotEmpty()) {
                    val choice = choices.getJSONObject(0)
                    choice.getJSONObject("delta")?.let { return it.getString("content") }
                    choice.getJSONObject("message")?.let { return it.getString("content") }
                }
            }
            jsonObj.getString("output_text")?.let { return it }
            jsonObj.getString("result")?.let { return it }

            jsonObj.getJSONObject("data")?.let { dataObj ->
                dataObj.getString("output_text")?.let { return it }
            }

            return null
        } catch (e: Exception) {
            // Malformed JSON is logged and the event is skipped. One bad event does not end the
            // stream.
            L.e(TAG, "Failed to parse SSE JSON: $json, error: ${e.message}")
            return null
        }
    }

    /**
     * A null result is never cached. Example: text built at minute 0 is reused at minute 9 and
     * rebuilt at minute 11.
     */
    private fun getUserInfo(range: DataRange): String? {
        if (range == DataRange.NONE) return null
        val cacheKey = range.name
        val now = System.currentTimeMillis()

        userInfoCache[cacheKey]?.let { (cached, timestamp) ->
            if (now - timestamp < cacheTTL) return cached
        }

        val info = generateUserInfo(range)
        if (info != null) {
            userInfoCache[cacheKey] = info to now
        }
        return info
    }

    /**
     * Reads the chosen date window from the local ObjectBox store and renders five text sections
     * for the model: a note on the period, weight, daily status and meals, water, and workouts.
     * Each section has a fallback line when it has no data.
     */
    private fun generateUserInfo(range: DataRange): String? {
        if (range == DataRange.NONE) return null

        val dataLabel = when (range) {
            DataRange.DAY -> "今天"
            DataRange.WEEK -> "本周"
            DataRange.MONTH -> "本月"
            DataRange.ALL -> "全部"
            else -> "今天"
        }
        // ALL is capped at 365 days rather than covering every record.
        val daysCount = when (range) {
            DataRange.DAY -> 1
            DataRange.WEEK -> 7
            DataRange.MONTH -> 30
            DataRange.ALL -> 365
            else -> 1
        }
        val periodInfo =
            "PERIOD: 以下是用户记录的${dataLabel}数据，问题需要时可使用，如果需要的数据没有，或者需要的数据不够完整，可以推荐用户去首页记录"

        val now = System.currentTimeMillis()
        val eTime = DateUtils.getDayEndByTime(now)
        // The window ends at the end of today and starts daysCount − 1 days earlier. So WEEK spans
        // today plus the six days before it, and DAY spans today only.
        val sTime = DateUtils.getDayTimeWithOffset(eTime, -(daysCount - 1))
        val todayStart = DateUtils.getDayStartByTime(now)


        // use closes the ObjectBox query once find returns. Results are sorted by date.
        val weightRecords = WeightRecord.box.query(
            WeightRecord_.date.between(sTime, eTime)
        ).order(WeightRecord_.date).build().use { it.find() }
        val weightInfo = if (weightRecords.isNotEmpty()) {
            // The morning weight is used when it is positive, otherwise the evening weight.
            // Example: morning 0 and evening 61.5 gives "61.5 kg". A day where both are 0 is left
            // out.
            val filtered = weightRecords.mapNotNull { record ->
                val value = (record.morningValue.takeIf { it > 0 } ?: record.eveningValue).takeIf { it > 0.0 }
                    ?: return@mapNotNull null
                "- ${displayDate(todayStart, record.date)} = $value kg"
            }
            if (filtered.isNotEmpty()) filtered.joinToString(separator = "\n", prefix = "WEIGHT:\n") else "WEIGHT:\n无体重数据"
        } else {
            "WEIGHT:\n无体重数据"
        }


        val dailyRecords = DailyRecord.box.query(
            DailyRecord_.date.between(sTime, eTime)
        ).order(DailyRecord_.date).build().use { it.find() }
        var userStatus = "无状态数据"
        val isWoman = UserStore.user.safeUserSex() == 1
        if(dailyRecords.isNotEmpty()){
            val dayRecordsText = dailyRecords.mapNotNull { record ->
                val parts = mutableListOf<String>()
                if (record.mood.isNotEmpty()) {
                    /**
                     * Stored values are enum names shown by their title. A name that matches no
                     * entry is dropped without error.
                     */
                    MoodType.entries.firstOrNull { it.name == record.mood }?.let {
                        parts.add("心情=${it.title}")
                    }
                }
                if (record.sleep.isNotEmpty()) {
                    SleepType.entries.firstOrNull { it.name == record.sleep }?.let {
                        parts.add("睡眠=${it.title}")
                    }
                }
                if (record.poop.isNotEmpty()) {
                    PoopType.entries.firstOrNull { it.name == record.poop }?.let {
                        parts.add("便便=${it.title}")
                    }
                }
                // Period entries are added only when isWoman is true.
                if (isWoman && record.period.isNotEmpty()) {
                    PeriodType.entries.firstOrNull { it.name == record.period }?.let {
                        parts.add("生理期=${it.title}")
                    }
                }
                if (!record.review.isNullOrEmpty()) {
                    SelfReviewType.entries.firstOrNull { it.name == record.review }?.let {
                        parts.add("自我评价=${it.title}")
                    }
                }

                // If reading the meals relation throws, the meals are loaded by the daily record's
                // id instead.
                val meals = try {
                    record.meals.toList()
                } catch (e: Exception) {
                    FoodMealRecord.getRecordByDaily(record.id)
                }


                meals.forEach { meal ->
                    val hasContent = meal.content.isNotEmpty()
                    val hasCalorie = meal.calorie > 0
                    // A media string of "[]" is treated as no image.
                    val hasImage = meal.medias.isNotEmpty() && meal.medias != "[]"
                    if (!hasContent && !hasCalorie && !hasImage) return@forEach

                    // Any meal type other than breakfast, lunch or dinner is labelled snack.
                    val mealLabel = when (meal.mealType) {
                        "breakfast" -> "breakfast"
                        "lunch" -> "lunch"
                        "dinner" -> "dinner"
                        else -> "snack"
                    }
                    val mealDesc = when {
                        hasContent -> meal.content
                        hasImage -> "已记录照片相关"
                        else -> "已记录"
                    }
                    // Example: lunch with content "rice" and 500 calories renders as
                    // lunch="rice"(500kcal).
                    val mealText = if (hasCalorie) {
                        "$mealLabel=\"$mealDesc\"(${meal.calorie}kcal)"
                    } else {
                        "$mealLabel=\"$mealDesc\""
                    }
                    parts.add(mealText)
                }
                // A day with no status and no qualifying meal is left out entirely.
                if (parts.isEmpty()) null else "- ${displayDate(todayStart, record.date)} | ${parts.joinToString(separator = "; ")}"
            }
            userStatus = if (dayRecordsText.isNotEmpty()) dayRecordsText.joinToString(separator = "\n") else "无状态数据"
        } else{
            userStatus = "无状态数据"
        }
        userStatus = "用户状态数据:\n" + userStatus




        val waterRecords = WaterRecord.box.query(
            WaterRecord_.date.between(sTime, eTime)
        ).order(WaterRecord_.date).build().use { it.find() }
        // The total is summed as a side effect inside mapNotNull and skips volumes ≤ 0. Example:
        // 250 and 300 give a total of 550.
        var totalWater = 0.0
        val waterText = if (waterRecords.isNotEmpty()) {
            val list = waterRecords.mapNotNull { record ->
                if (record.volume <= 0) return@mapNotNull null
                totalWater += record.volume
                "- ${displayDate(todayStart, record.date)} = ${record.volume}ml"
            }.toMutableList()
            // Multi-day ranges get an overall-total label, and DAY gets a today's-total label. The
            // total line is added even when every volume was skipped.
            if (daysCount > 1) {
                list.add("总计 = ${totalWater}ml")
            } else {
                list.add("今天总计 = ${totalWater}ml")
            }
            "喝水数据:\n" + list.joinToString(separator = "\n")
        } else {
            "喝水数据:\n无喝水数据"
        }


        val workoutRecords = WorkoutRecord.box.query(
            WorkoutRecord_.date.between(sTime, eTime)
        ).order(WorkoutRecord_.date).build().use { it.find() }
        // Only positive duration and calorie values and non-empty strings are listed. A workout
        // with none of them is left out.
        val userWorkoutText = (if (workoutRecords.isNotEmpty()) {
            val workoutText = workoutRecords.mapNotNull { record ->
                val parts = mutableListOf<String>()
                if (record.name.isNotEmpty()) parts.add("name=${record.name}")
                if (record.duration > 0) parts.add("运动时长=${record.duration}分钟")
                if (record.calorie > 0) parts.add("kcal=${record.calorie}")
                if (record.detail.isNotEmpty()) parts.add("运动量=\"${record.detail}\"")
                if (parts.isEmpty()) null else "- ${displayDate(todayStart, record.date)} | ${parts.joinToString("; ")}"
            }
            if (workoutText.isNotEmpty()) workoutText.joinToString(separator = "\n") else "无运动数据"
        } else {
            "无运动数据"
        }).let {
            "用户运动数据:\n$it"
        }


        // Sections appear in a fixed order: period note, weight, status and meals, water,
        // workouts.
        return """
            $periodInfo
            $weightInfo
            $userStatus
            $waterText
            $userWorkoutText
        """.trimIndent()
    }
    private fun displayDate(todayStart: Long, ts: Long): String {
        // Timestamps from the start of today onward are shown as "today". Older ones are formatted
        // by toYmd.
        return if (ts >= todayStart) "今天" else ts.toYmd()
    }


    /**
     * With a range, only that range's cached summary is dropped. With null, all of them are. The
     * next request then rebuilds the summary from the database instead of waiting out the
     * ten-minute limit.
     */
    fun invalidateUserInfoCache(range: DataRange? = null) {
        if (range != null) {
            userInfoCache.remove(range.name)
        } else {
            userInfoCache.clear()
        }
    }
}
