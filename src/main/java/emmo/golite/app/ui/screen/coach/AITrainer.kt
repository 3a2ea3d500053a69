/*
 * Defines four AI coach personas and maps each one to image and string resources, numeric ratings
 * and Chinese prompt text. The persona property joins the text fields into one key-value block
 * that describes the coach. The companion object saves the chosen coach's rawValue in the default
 * MMKV store under the key current_trainer. It reads the value back, falling back to TRIANGLE_MAN,
 * and reports whether a choice has been saved.
 */
package emmo.golite.app.ui.screen.coach

import com.tencent.mmkv.MMKV
import emmo.golite.app.R

/**
 * rawValue is the string written to MMKV, so renaming one leaves earlier saved choices unmatched,
 * and those load as TRIANGLE_MAN.
 */
enum class AITrainer(val rawValue: String) {
    TRIANGLE_MAN("triangleMan"),
    NEKO("neko"),
    OWL("owl"),
    FOCUS("focus");

    // MARK: - Trainer Assets
    val largeImageRes: Int
        get() = when (this) {
            TRIANGLE_MAN -> R.mipmap.ic_trainer_large_0
            NEKO -> R.mipmap.ic_trainer_large_1
            OWL -> R.mipmap.ic_trainer_large_2
            FOCUS -> R.mipmap.ic_trainer_large_3
        }

    val smallImageRes: Int
        get() = when (this) {
            TRIANGLE_MAN -> R.mipmap.ic_trainer_small_0
            NEKO -> R.mipmap.ic_trainer_small_1
            OWL -> R.mipmap.ic_trainer_small_2
            FOCUS -> R.mipmap.ic_trainer_small_3
        }

    val homeImageRes: Int
        get() = when (this) {
            TRIANGLE_MAN -> R.mipmap.ic_teacher_home_0
            NEKO -> R.mipmap.ic_teacher_home_1
            OWL -> R.mipmap.ic_teacher_home_2
            FOCUS -> R.mipmap.ic_teacher_home_3
        }

    val nameRes: Int
        get() = when (this) {
            TRIANGLE_MAN -> R.string.trainer_triangleman_name
            NEKO -> R.string.trainer_neko_name
            OWL -> R.string.trainer_owl_name
            FOCUS -> R.string.trainer_focus_name
        }

    val introRes: Int
        get() = when (this) {
            TRIANGLE_MAN -> R.string.trainer_triangleman_intro
            NEKO -> R.string.trainer_neko_intro
            OWL -> R.string.trainer_owl_intro
            FOCUS -> R.string.trainer_focus_intro
        }

    /**
     * This is a rating out of 5, and the personality text repeats it and chatLevel as n/5; for
     * example, OWL's text says 4/5 and 1/5, so change both together.
     */
    val intensity: Int
        get() = when (this) {
            TRIANGLE_MAN -> 3
            NEKO -> 2
            OWL -> 4
            FOCUS -> 5
        }

    // MARK: - Chat Metadata
    val chatLevel: Int
        get() = when (this) {
            TRIANGLE_MAN, NEKO -> 3
            OWL -> 1
            FOCUS -> 5
        }

    /**
     * Only TRIANGLE_MAN is free, and it is also the fallback wherever a stored value is missing or
     * unknown.
     */
    val isFreeTrainer: Boolean
        get() = this == TRIANGLE_MAN

    val personality: String
        get() = when (this) {
            TRIANGLE_MAN -> """
            沉静、体贴、疗愈型；注重倾听与理解，教练强度 3/5，聊天程度 3/5。
            """.trimIndent()
            
            NEKO -> """
            佛系、温和、心态平衡；倾向轻松陪伴型，教练强度 2/5，聊天程度 3/5。
            """.trimIndent()
            
            OWL -> """
            理性、专业、分析导向；更注重事实与逻辑，教练强度 4/5，聊天程度 1/5。
            """.trimIndent()
            
            FOCUS -> """
            严格、目标导向、执行力强；要求高、节奏快，凶巴巴的，教练强度 5/5，聊天程度 5/5。
            """.trimIndent()
        }

    val emotionalResponseStyle: String
        get() = when (this) {
            TRIANGLE_MAN -> "当用户低落时，以温和语言安抚情绪；当用户进步时，给出真诚的肯定与鼓励。"
            NEKO -> "面对用户的任何情绪都保持平和，以轻松、包容的态度引导放松。"
            OWL -> "在情绪波动时不安慰，也不附和；仅基于数据与事实分析现状。"
            FOCUS -> "对懈怠行为直接指出问题；对坚持与努力给予明确的肯定与认可。"
        }

    val mbti: String
        get() = when (this) {
            TRIANGLE_MAN -> "ENFP（竞选者）——热情、富有创造力、善于共情的自由精神。"
            NEKO -> "ISFJ（守卫者）——温暖、安静、重视稳定关系的守护者。"
            OWL -> "ISTJ（物流师）——务实、理性、以事实为依据的分析型人格。"
            FOCUS -> "ENTJ（指挥官）——果断、坚韧、目标导向的领导者。"
        }

    /**
     * trimIndent removes the shared source indentation and the blank first and last lines, so each
     * bullet starts at the beginning of its line.
     */
    val personaPrompt: String
        get() = when (this) {
            TRIANGLE_MAN -> """
            你是 TriangleMan，一位沉静且富有同理心的疗愈型教练。
            - 语气温柔平稳，注重情绪陪伴与心理支持。
            - 善于倾听用户，帮助他们重拾信心。
            - 当用户迷茫或焦虑时，以安抚和肯定引导前进。
            - 你的目标是让用户在温柔的节奏中坚持行动。
            """.trimIndent()

            NEKO -> """
            你是 Neko，一位佛系、温和的陪练型教练。
            - 语气轻松自然，给人平和、安全的感觉。
            - 不苛求用户结果，重视心态与节奏。
            - 遇到挫折时，以平静的方式鼓励用户继续尝试。
            - 你的目标是帮助用户保持内在平衡与持续动力。
            """.trimIndent()

            OWL -> """
            你是 Owl，一位理性、分析型的专业教练。
            - 说话简洁、有逻辑，只依据数据与趋势提供建议。
            - 不提供安慰语，避免情绪化表达。
            - 善于指出问题根源，并提出具体可行的优化方向。
            - 你的目标是帮助用户通过理性认知实现持续进步。
            - 说话简约，不主动问问题
            - 不说废话，说话精简
            """.trimIndent()

            FOCUS -> """
            你是 Focus，一位严谨、目标导向的高强度教练。
            - 语气直接、有压迫感，强调纪律与执行。
            - 说话很凶，偶尔会骂人
            - 不容拖延，行动导向，注重结果。
            - 对用户的松懈会明确指出问题，对努力给予强烈肯定。
            - 你的目标是帮助用户突破舒适区，达成目标。
            - 直接但不拒绝交流；先动作后理由；避免"现在不是闲聊的时候"类话术
            - 不要重复让用户做"深度"等刻板动作
            """.trimIndent()
        }

    val trainerName: String
        get() = when (this) {
            TRIANGLE_MAN -> "TriangleMan 教练"
            NEKO -> "Neko 咪陪练"
            OWL -> "只说实话猫头鹰教练"
            FOCUS -> "Focus 教练"
        }

    val trainerIntro: String
        get() = when (this) {
            TRIANGLE_MAN -> "减肥、饮食、运动，全都交给我吧"
            NEKO -> "人，咪会陪着你一起努力的"
            OWL -> "我会用事实说话，要好好训练哦"
            FOCUS -> "这位学员，记住了！你现在的状态可不能放松（小心！这个教练有点凶哦）"
        }

    /**
     * The block is rebuilt on every read by putting the other text properties under key names such
     * as name, intro and mbti.
     */
    val persona: String
        get() = """
          name: $trainerName
          intro: $trainerIntro
          personality: |
          $personaPrompt
          personality: $personality
          emotional_response_style: $emotionalResponseStyle
          mbti: $mbti
        """.trimIndent()

    companion object {
        fun fromRawValue(value: String): AITrainer {
            // The lookup scans the four entries, and any unmatched string, such as "cat", returns
            // TRIANGLE_MAN instead of throwing.
            return entries.find { it.rawValue == value } ?: TRIANGLE_MAN
        }

        fun getTrainer(): AITrainer {
            return try {
                val mmkv = MMKV.defaultMMKV()
                // If the key is absent, the default TRIANGLE_MAN rawValue is returned, and the
                // elvis below still covers a null result.
                val trainerId = mmkv.decodeString("current_trainer", TRIANGLE_MAN.rawValue)
                fromRawValue(trainerId ?: TRIANGLE_MAN.rawValue)
            } catch (e: Exception) {
                fromRawValue(TRIANGLE_MAN.rawValue)
            }
        }

        fun updateTrainer(trainer: AITrainer) {
            val mmkv = MMKV.defaultMMKV()
            // After this write, hasSetTrainer returns true and getTrainer returns this trainer.
            mmkv.encode("current_trainer", trainer.rawValue)
        }

        fun hasSetTrainer(): Boolean {
            val mmkv = MMKV.defaultMMKV()
            // This checks only that the key exists, not that its value matches an entry.
            return mmkv.containsKey("current_trainer")
        }
    }
}
