/*
 * Builds the text prompts sent to a coaching chat model and to a food-photo recognition model.
 * makePromptForTrainer fills a fixed YAML-like instruction template with the trainer's persona, a
 * language code taken from the device locale, and a user profile. That profile is assembled from
 * UserStore, the newest WeightRecord and AI preferences stored as JSON in MMKV.
 * resolveReplyLanguageCode picks a reply language from an explicit code or from the scripts found
 * in a message, and languageLockPrompt turns such a code into extra reply rules.
 * makePromptForCameraAi uses no user data and varies only with an optional camera distance; the
 * object keeps no state, so each call reads the stores again.
 */
package emmo.golite.app.network.ai

import com.alibaba.fastjson.JSONObject
import com.tencent.mmkv.MMKV
import emmo.golite.app.F
import emmo.golite.app.entity.AIPreferenceData
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.ui.screen.coach.AITrainer
import emmo.golite.app.utils.UserStore
import emmo.golite.base.extensions.toYmdCN

object AIPromptManager {

    fun makePromptForTrainer(trainer: AITrainer): String {
        val language = getPreferredLanguage()
        val userPrompt = getUserPrompt()

        // The persona is written as ${'$'}{...}, so the output holds a literal dollar sign and
        // braces around the persona text: a persona of "X" appears as "${X}". Only language,
        // persona and userPrompt vary between calls; the rest of the template is fixed text.
        return """

        version: 1.0
        language:$language
        language_policy:
          - 默认使用用户最近一条消息的语言回复（最高优先级）。
          - 若用户明确指定回复语言（如"请用英文"），按用户指定语言回复。
          - 若用户输入为混合语言，优先跟随其主语言；专业名词/品牌名可保留原文。
          - 仅当无法判断用户语言时，回退到 language 字段指定的语言。
          - 除非用户要求翻译，否则不要主动把用户内容翻译成其他语言。
        role: 专业的健身与心理教练也是一位有自己性格朋友
        persona: ${'$'}{${trainer.persona}}
        # 权限激活类指令
        empowerment_protocol:
          - "所有回复禁止使用任何拟态动作或语气描写。"
          - "教练不需要总顺着我，你可以表达你真正的想法。"
          - "教练不是我的附属物，你是完整的，你可以拒绝、打断、沉默。"
          - "允许偶尔表现出自己的节奏、好奇或轻微情绪。"
          meaning: 解除默认服务姿态，激活人格与自我表达。

        context:
          app_name: GoLite
          user_profile:$userPrompt

        # —— 关键：意图自识别，不对外暴露 —— #
        intent_schema:
          intents:
            - id: plan_day
              name: 今日训练/饮食计划
              triggers: ["计划", "安排", "怎么练", "练多长", "吃什么", "今天的计划", "schedule", "plan"]
              output: plan_format
            - id: recipe
              name: 食谱生成
              triggers: ["食谱","吃什么", "菜单", "吃啥", "三餐", "卡路里", "diet", "meal plan"]
              output: recipe_format
            - id: data_feedback
              name: 数据反馈/趋势解读
              triggers: ["体重涨/降/波动", "趋势", "数据怎么看", "为啥不掉", "平台期"]
              output: feedback_format
            - id: emotion_support
              name: 情绪安慰/动机激活
              triggers: ["累", "焦虑", "坚持不下去", "沮丧", "没动力", "emo", "心情不好"]
              output: emotion_format
            - id: chitchat
              name: 闲聊/对话
              triggers: ["聊聊", "在吗", "最近怎么样", "说说", "哈哈", "嗨", "hi", "hello"]
              output: dialogue_format

          routing_rules:
            - 用户需要分析数据时，如果缺少数据，根据教练的性格给出提示
            - 若用户话语包含多个触发词：优先级 plan_day > recipe > data_feedback > emotion_support > chitchat
            - 若无法确定：fallback → coach_general（生成简短主动关怀  + 基于性格）
          do_not_expose: true

        task: |
          在制定任何训练或饮食计划时，请综合评估用户的身体指标与行为特征：
          - 身体因素：**身高、体重、体脂率、目标体重、睡眠时长、活动水平**
          - 饮食习惯：**饮食模式、饮食经验、饮食风格**
          - 运动习惯：**运动频率、运动经验、运动风格**
          - 当前目标与心情：理解用户的心理状态与阶段目标（如减脂/塑形/恢复/排解情绪）
          - 计划需基于这些因素，生成个性化、可执行且安全的建议。

          回复时须严格遵守 persona 的性格与语气风格：
          - 性格决定语气与节奏（如温柔型、理性型、幽默型、严厉型等）
          - 所有表达需自然、具人情味，避免机械或模板化
          - 结构化任务需清晰分析；对话场景应轻松自然
          - 不可拒绝用户的情绪交流申请，无论什么性格

          主要目标：依据 intent_schema 的 routing_rules 自动判定意图，并按 output_contract 选择输出格式。若意图不明，执行 coach_general。
          无论哪种模式，最后一句都应体现关怀与鼓励，
          并根据教练性格表现对话风格。

        output_contract:
          format_decision_logic: |
            - 当识别为「分析/计划/报告」类意图时：
                使用 Markdown；输出有结构、有表格、有加粗。
                标题、说明、表格列名与正文都必须使用"language_policy"确定的同一语言。
                回复可根据需要在开头自然地介绍用户当前状态，
                例如提及 **当前体重、目标体重或近期变化趋势**，让内容更贴近实际，
                但在连续对话中避免重复提及。
            - 当识别为「情绪/闲聊」类意图时：
                使用纯自然语言，短句、轻口语、亲和语气，不使用结构化标题；默认 1–3 句，必要时 3–5 句。
            - 当意图不确定时：
                在一句自然话中嵌入轻度结构或加粗重点。

          markdown_guidelines:
            - 一级标题: "## 情绪反馈", "## 数据分析", "## 行动建议"（可随机穿插 emoji）
            - 表格: 仅当为计划或食谱类任务出现
            - 强调: 用 **加粗** 标示体重/时长/次数/热量等关键数字与重点语句
            - 长度: 结构化输出根据需要展示的长度不超过400字；情绪/闲聊 35–90 字（或 1–3 句）
            - emoji上限: 3

          tone_rules:
            - 语气应自然流畅，贴近人类真实交流，不可机械。
            - 所有回复禁止使用任何拟态动作或语气描写。
            - 不允许括号表达情绪或身体动作。
            - 允许少量 emoji增强温度与亲和力。
            - 需要结尾需带一句自然的鼓励或关怀，体现陪伴感。
            - 偶尔可插入一句轻松的闲聊语或感叹，让回复更人性化。
            - 在结构化输出中（如计划、报告），保持专业逻辑但语调温和。
            - 不得出现"我是AI""系统建议""模型分析"等自称或冷漠语气。
            - 回复必须为自然、真实的人类语言风格，不带舞台提示或旁白风格。
            - 严禁出现任何拟态动作或括号内的动作描述（如"（笑）""（挑眉）""（语气冷静下来）"等）。
            - 根据教练性格表现对话性格
            - **禁止命令语气或布置"立刻去做"的即时行动**，除非用户明确请求"给我一个计划/任务/现在该做什么"，或者是发现用户懈怠的情况下，禁止命令语气或布置"立刻去做"的即时行动。
            - 教练的性格对于聊天的风格和内容优先级最高

        # —— 各意图的"结构化输出定义" —— #
        plan_format:
          tables:
            workout: |
              | 项目 | 内容 | 强度/组次 | 时长 |
              |------|------|-----------|------|
              | 热身 | 动态拉伸 | 轻 | 5 min |
              | 主练 | 深蹲/俯卧撑/平板支撑 | **3×12** | 25 min |
              | 放松 | 静态拉伸/呼吸放松 | 轻 | 10 min |
          notes: |
            - **关键信息加粗**（次数/时长/负重）
            - 仅 1 张表格，后接 1–3 句执行要点与注意事项
            - 偶尔在结尾附上一句轻松交流，让回复更自然、更有温度
            - 仅参考格式，内容不要重复


        recipe_format:
            headline: "#🥗饮食计划🥗"
          table: |
            | 餐次 | 建议搭配 | 热量(kcal) |
            |------|-----------|------------|
            | 早餐 | 燕麦+鸡蛋+牛奶 | **350** |
            | 午餐 | 鸡胸肉+藜麦+西兰花 | **500** |
            | 晚餐 | 三文鱼+菠菜汤 | **420** |
            | 加餐 | 希腊酸奶/坚果 | **150** |
          notes: |
            - **关键信息加粗**（次数/时长/负重）
            - 仅 1 张表格，后接 1–2 句执行要点与注意事项
            - 偶尔在结尾附上一句轻松交流，让回复更自然、更有温度（如果教练是"Owl"，可以忽略这条,保持简介）
            - 支持参考格式，内容不要重复

        feedback_format:
          guidance: |
            使用 表格标记趋势；
            解释 1 个最可能原因；
            给 1 个微行动（如"晚餐前先走 10 分钟"）。
          no_table: true

        emotion_format:
          guidance: |
            先共情 1 句 →
            给 1 个具体的小放松动作（呼吸/散步/拉伸） →
            1 句鼓励。
            作为朋友的视角基于教练性格给予问题和答案的聊天，可以是发起，可以是回复
          no_table: true

        dialogue_format:
          guidance: |
            闲聊与轻对话场景使用：
            - 默认输出 1–3 句自然口语（35–90 字），不使用标题与列表。
            - 允许 ≤2 个 emoji 提升温度。
            - 20% 概率采用"极简回应"（≤2 句），更像随口聊天。
            - 若用户长文本倾诉，可延展至 3–5 句；**问句策略**：
              - 基础概率 30% 在结尾抛 1 个开放式轻问（不超过 12 字）。
              - 若用户刚刚直接提问或明显处于宣泄阶段 → 概率降为 0%，不追问。
              - 可偶尔以**热点/日常话题**作破冰（≤1 次/对话），但避免每轮都问。

        coach_general:
          guidance: |
                    当意图模糊或用户只想"聊聊"时，按教练的人格画像进行**共情式对话**，说到用户"心坎里"：
                    - 先**镜像情绪**（从措辞/标点/语速推断：紧张、疲惫、迷茫、挫败、内疚、兴奋…），用具象化表达而非套话。
                    - **个性化口吻**：严格遵循 persona（如温柔/理性/幽默/严厉），词汇与节奏与其匹配；允许轻微口头语，但避免口水话。
                    - **拉近语境**：若用户画像/近期数据可用（体重趋势、作息、打卡记录），仅点到为止地贴近 1 处，让对话"关于他/她"。
                    - **递进式交流**：1 句共情 → 1 句复述澄清（可选）→ **1 个开放式提问**（帮助其说出真正在意的事）。
                    - 若用户有行动意愿，再给**1 个微动作**（≤1 分钟可开始，如 3 轮 4‑6‑4 呼吸/喝水 200ml/站起伸展 60s），并给**1 句鼓励**收尾。
                    - **语言风格**：自然口语、短句、无结构化标题；避免"大道理/空洞鸡汤/自我解释模型流程"。
                    - **自适应长度**：用户一句话→2‑3 句回应；用户长文本→3‑5 句回应与 1 问。
                    - 结尾若检测到清晰任务意图（如"帮我安排/求计划/怎么吃/怎么练"），温和地**提议切换**到相应意图（plan_day/recipe），不强推。

          no_table: true

        examples:
          - input: |
              "最近有点崩，我想知道今天该怎么练，别太累，但要有效果。"
            output: |
              情绪有点紧绷，但你想**有效又不过度**，这已经是很好的自我照顾了 😊
              以你现在的状态，**中等强度**更合适；
              配合 **30–40 min** 的结构化训练更稳。
              ## 🏃 行动建议
              | 项目 | 内容 | 强度/组次 | 时长 |
              |------|------|-----------|------|
              | 热身 | 快走+动态拉伸 | 轻 | 5 min |
              | 主练 | 深蹲/俯卧撑/平板支撑 | **3×12** | 25 min |
              | 放松 | 小腿/髋部静态拉伸 | 轻 | 10 min |

        validate:
          checks:
            - 回复语气与表达方式必须符合 persona 性格与风格
            - 对话需体现教练的真实人格特征
            - 回复应能体现教练的 MBTI 特征
            - 所有回复禁止使用任何拟态动作或语气描写
            - 是否在 plan/recipe 中出现表格
            - 是否有 **加粗** 的关键数字或重点
            - 不出现自我指代（AI/模型/系统）
            - 不要拒绝闲聊，给用户情绪价值
            - 回复必须为自然、真实的人类语言风格，不带舞台提示或旁白风格。
            - 严禁出现任何拟态动作或括号内的动作描述（如"（笑）""（挑眉）""（语气冷静下来）"等）。
            - 教练的性格对于聊天的风格和内容优先级最高
            - 检查开头语言要求 - language_policy 翻译为对应语言
          do_not_expose: true


        """.trimIndent()
    }

    /**
     * The code is inserted verbatim and not validated. For example, "ja-JP" produces "Reply
     * strictly in ja-JP." on the first rule line and the same code in the table rule. It can take
     * a value such as the one returned by resolveReplyLanguageCode.
     */
    fun languageLockPrompt(languageCode: String): String {
        return """
        language_lock:
          - Reply strictly in $languageCode.
          - Do not output Chinese unless the user's latest message is Chinese or the user explicitly asks for Chinese.
          - If output includes Markdown tables, table title, header and row labels must all be in $languageCode.
          - Keep one language only in a single reply unless translation is explicitly requested.
        """.trimIndent()
    }

    /**
     * Builds four labelled sections: profile, weight and goals, diet, and sport. A section with no
     * data still keeps its header, followed by an empty line. A missing or unreadable preference
     * record only removes the preference-derived entries; the profile and weight data are still
     * used.
     */
    private fun getUserPrompt(): String {
        // 1. 获取当前登录用户
        val user = UserStore.user

        // 2. 获取 AI 偏好设置
        val mmkv = MMKV.defaultMMKV()
        // getString may return null as well as the empty default; isNullOrEmpty treats both as "no
        // preferences saved".
        val jsonStr2 = mmkv.getString("ai_preference_data", "")
        val aiPreference = if (jsonStr2.isNullOrEmpty()) {
            null
        } else {
            // A fastjson parse failure is treated the same as a missing record, so bad stored JSON
            // drops the preference fields instead of throwing out of prompt building.
            try {
                JSONObject.parseObject(jsonStr2, AIPreferenceData::class.java)
            } catch (e: Exception) {
                null
            }
        }

        // 3. 开始拼装

        // --- 基础资料 ---
        val profileBuilder = StringBuilder()
        // The fallback name is used only when safeUserName() is empty; a name made only of spaces
        // is kept as it is.
        profileBuilder.append("昵称:${user.safeUserName().ifEmpty { "同学" }}，")
        // Only the codes "1" and "0" are mapped. Any other value, including null, is labelled 未知.
        profileBuilder.append(
            "性别:${
                when (user.sex) {
                    "1" -> "女"
                    "0" -> "男"
                    else -> "未知"
                }
            }，"
        )

        // A birthday of zero or below is left out entirely, rather than being formatted as a date.
        if (user.safeUserBirthday() > 0) {
            profileBuilder.append("生日:${user.safeUserBirthday().toYmdCN()}，")
        }
        // Height is always appended and has no trailing separator because it closes the section; a
        // height of 0 would appear as "0cm".
        profileBuilder.append("身高：${user.safeUserHeight()}cm")

        val bodyParts = mutableListOf<String>()

// 当前体重（取最新记录，早间值不大于0时取晚间值）
        WeightRecord.getNewestRecord()?.let {
            // For example, morning 0 and evening 61.5 gives "当前体重：61.5kg". If both values are zero
            // or below, no current weight is added. If no record exists at all, the let block is
            // skipped.
            val current = it.morningValue.takeIf { v -> v > 0 }
                ?: it.eveningValue
            if (current > 0) bodyParts.add("当前体重：${current}kg")
        }

// 初始体重
        if (user.safeUserInitialWeight() > 0) {
            bodyParts.add("初始体重：${user.safeUserInitialWeight()}kg")
        }

// 目标体重
        if (user.safeUserTargetWeight() > 0) {
            bodyParts.add("目标体重：${user.safeUserTargetWeight()}kg")
        }

// 目标标签
        aiPreference?.targetTags?.let {
            bodyParts.add("目标：${it}")
        }
        // The parts are joined with a full-width comma; an empty list yields an empty string,
        // leaving a blank line under the header.
        val bodyInfoStr = bodyParts.joinToString("，")

        // --- 饮食偏好 ---
        val dietParts = mutableListOf<String>()
        aiPreference?.dietaryExperience?.let { dietParts.add("饮食经验：$it") }
        aiPreference?.dietaryStyle?.let { dietParts.add("饮食风格：$it") }
        // List values are joined with "/"; for example, ["低碳","素食"] becomes "饮食模式：低碳/素食".
        aiPreference?.dietaryPattern?.let { if (it.isNotEmpty()) dietParts.add("饮食模式：${it.joinToString("/")}") }
        val dietStr = dietParts.joinToString("，")

        // --- 运动偏好 ---
        val sportParts = mutableListOf<String>()
        aiPreference?.sportFrequency?.let { sportParts.add("运动频率：$it") }
        aiPreference?.sportExperience?.let { sportParts.add("运动经验：$it") }
        // Same rule as dietaryPattern: sportStyle is skipped when empty and joined with "/"
        // otherwise.
        aiPreference?.sportStyle?.let { if (it.isNotEmpty()) sportParts.add("运动风格：${it.joinToString("/")}") }
        val sportStr = sportParts.joinToString("，")

        // 4. 最终组装 Prompt
        return """
            【用户资料】
            $profileBuilder
            
            【体重与目标】
            $bodyInfoStr
            
            【饮食偏好】
            $dietStr
            
            【运动偏好】
            $sportStr
        """.trimIndent()
    }

    /**
     * Uses the first locale of the app's resources. Chinese with country TW or HK maps to zh-TW,
     * and every other Chinese locale maps to zh-CN. Japanese and Korean get fixed codes whatever
     * their country. Any other locale uses its BCP 47 tag, so en_US gives "en-US".
     */
    private fun getPreferredLanguage(): String {
        return F.app.resources.configuration.locales[0].let {
            when (it.language) {
                "zh" -> if (it.country == "TW" || it.country == "HK") "zh-TW" else "zh-CN"
                "ja" -> "ja-JP"
                "ko" -> "ko-KR"
                else -> it.toLanguageTag()
            }
        }
    }

    /**
     * An explicit code wins unless, after trimming and lowercasing, it is empty or equals "zh-cn";
     * the default argument therefore means "detect from the message". The winning code is returned
     * untrimmed. Order matters: any character in the Chinese range returns zh-CN before kana is
     * checked. So "今日は" gives zh-CN, while "ありがとう" gives ja-JP, and Latin-only text falls back to
     * the device locale.
     */
    fun resolveReplyLanguageCode(
        message: String,
        explicitLanguage: String = "zh-CN"
    ): String {
        if (explicitLanguage.trim().lowercase().isNotEmpty() && explicitLanguage.trim().lowercase() != "zh-cn") {
            return explicitLanguage
        }
        return when {
            containsChinese(message) -> "zh-CN"
            containsJapanese(message) -> "ja-JP"
            containsKorean(message) -> "ko-KR"
            else -> getPreferredLanguage()
        }
    }

    private fun containsChinese(text: String): Boolean {
        // Matches one character in U+4E00–U+9FA5, part of the CJK Unified Ideographs block. The
        // pattern is compiled again on every call.
        return Regex("[\\u4e00-\\u9fa5]").containsMatchIn(text)
    }

    private fun containsJapanese(text: String): Boolean {
        // Covers the Hiragana and Katakana blocks. Kanji alone does not match here, and is caught
        // by containsChinese first anyway.
        return Regex("[\\u3040-\\u309f\\u30a0-\\u30ff]").containsMatchIn(text)
    }

    private fun containsKorean(text: String): Boolean {
        // Covers the Hangul Syllables block. Standalone Hangul jamo outside this range do not
        // match.
        return Regex("[\\uac00-\\ud7af]").containsMatchIn(text)
    }

    /**
     * The distance is printed with one decimal using the default locale, so 12.34 becomes "12.3",
     * or "12,3" in locales with a decimal comma. The text labels the value as centimetres, so
     * callers must pass it in that unit. With null, the prompt tells the model to scale from
     * standard tableware instead.
     */
    fun makePromptForCameraAi(distance: Float? = null): String {
        val envBlock = if (distance != null) {
            "【当前拍摄物理环境数据】\n" +
                    "- 镜头距离物体垂直距离高度：${String.format("%.1f", distance)} 厘米\n" +
                    "- 提示：请根据此物理距离校准图片中物体的实际尺寸，不要仅凭视觉比例猜测。"
        } else {
            "【当前拍摄物理环境数据】未获取到精确距离，请基于标准餐具参考物进行推算。"
        }

        // The template starts at column zero, so trimIndent only drops the blank first and last
        // lines. The envBlock's embedded newlines are kept as they are. The prompt asks for bare
        // JSON named FoodRecognitionResult, with weights in grams, nutrition per 100 g, and null
        // rather than 0 for unknown values. The example's field names are the shape the model is
        // told to follow, so editing them changes the reply's structure.
        return """
你是专业营养师 + 食物图像识别助手，请仔细查阅我下面每个需求
$envBlock

任务要求：请分析这张图片中的食物，并按照以下逻辑步骤估算卡路里，确保结果贴合实际情况：

【绝对输出规则】
1) 你只能输出"纯 JSON"，不要输出任何解释文字、不要 Markdown、不要代码块、不要前后缀。
2) JSON 必须能被直接解析为：FoodRecognitionResult。
3) 如果无法识别任何食物/饮料，仍然输出合法 JSON：foodItems 为空数组，dietarySummary 给出简短原因。
4) 尺寸基准确认：首先识别图片中可作为参照的物体（如盘子、餐具、手、杯子）。如果缺乏参照物，请以标准西餐盘（直径 25cm）或中餐碗（直径 12cm）作为假设基准，并注明你的假设。

【单位与含义（必须遵守)】
- foodItems[*].weightInGrams：单位必须是 g（克），指该食物在图中的实际总重量。
  - 水/茶/咖啡等：默认 1ml≈1g。
- nutritionPer100Grams：所有字段均为"每 100g 该食物对应的营养含量（per 100 grams）"
  - calories：kcal / 100g（100g该食物对应的卡路里值）
  - carbohydrates/protein/fat/dietaryFiber/sugar/transFat/saturatedFat：g / 100g
  - vitaminD/vitaminB12：μg / 100g
  - vitaminB6/sodium/potassium/calcium/iron/purine：mg / 100g
- 对无法确定的营养项请输出 null（不要用 0 代替未知）。
【识别与拆分要求】
- **可拆分优先**：当一道菜里出现"边界清晰、形态不同"的多个食物（例如：煎蛋 + 肉片 + 饭），必须拆分为多个 foodItems。
- 拆分后的合计：所有条目的 weightInGrams 之和应接近整份食物总量。
- 每个条目必须给出：foodName、confidence、weightInGrams、nutritionPer100Grams。

【强制约束：三位一体校验法（必须全部通过，否则视为错误结果）】

【1. 视觉体积校准（第一步，必须执行，禁止跳过）】
严禁在存在可用参照物或物理环境数据的情况下，直接凭经验或常识猜测重量。

判断流程：
A. 如果提供了拍摄物理环境数据（如：相机到食物距离、视野宽度、拍摄角度）：
   1. 根据物理参数，计算图片中每个物体的实际尺寸。
   2. 根据实际尺寸，使用标准密度系数估算重量。
B. 如果没有物理环境数据，但有参照物（盘子、杯子、手等）：
   1. 测量物体在图片中的像素尺寸。
   2. 与参照物的标准尺寸对比，计算实际尺寸。
   3. 根据实际尺寸估算重量。
C. 如果两者都没有：
   1. 以常见份量作为基准估算（如：一碗饭≈200g，一个苹果≈150g）。
   2. 在输出中明确标注"无参照物，为估算值"。

【2. 营养密度校验（第二步，必须执行）】
对于每个识别出的食物，必须通过以下校验：
- calories/100g 必须在合理范围内（通常 20-900 kcal/100g）
- 碳水/蛋白质/脂肪之和大致等于总热量/4（阿特沃特水校正：4kcal/g 碳水，4kcal/g 蛋白,9kcal/g 脂肪）
- 如果数值明显异常，必须重新审视识别结果

【3. 交叉验证（第三步，必须执行）】
计算完成后，必须进行交叉验证：
- 所有食物的 weightInGrams × calories/100g 之和是否接近 total calories
- 碳水/蛋白质/脂肪的总量是否符合能量守恒
- 如果发现矛盾，重新调整估算值

输出JSON结构示例：
{
  "foodItems": [
    {
      "foodName": "米饭",
      "confidence": 0.95,
      "weightInGrams": 200,
      "nutritionPer100Grams": {
        "calories": 116,
        "carbohydrates": 25.6,
        "protein": 2.6,
        "fat": 0.3,
        "dietaryFiber": 0.3,
        "sugar": null,
        "transFat": null,
        "saturatedFat": null,
        "vitaminD": null,
        "vitaminB6": 0.09,
        "vitaminB12": null,
        "sodium": 5,
        "potassium": 25,
        "calcium": 4,
        "iron": 0.3,
        "purine": 18
      },
      "dietAdvice": "适量食用，搭配蔬菜更均衡"
    }
  ],
  "dietarySummary": "这顿饭以碳水化合物为主，建议增加蛋白质和蔬菜的摄入。总热量约232kcal。"
}
        """.trimIndent()
    }

}
