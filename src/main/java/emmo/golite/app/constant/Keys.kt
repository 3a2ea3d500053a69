package emmo.golite.app.constant

object Keys {

    /**
     * Key strings must stay unique and unchanged, since a value saved under an old string is not
     * found under a new one; only the first three carry the golite_ prefix.
     */
    const val IS_INITIALIZE = "golite_is_initialize"
    /**
     * Token
     */
    const val TOKEN = "golite_token"

    /**
     * 用户信息
     */
    const val USER_INFO = "golite_user_info"
    const val VIEW_IMAGE_LIST = "view_image_list"
    const val VIEW_IMAGE_INDEX = "view_image_index"
    const val WEIGHT_UNIT = "weight_unit"  //weight unit
    /**
     * These numbers match HeightUnit.value.
     */
    const val HEIGHT_UNIT = "height_unit"  //height unit (cm: 0, inch: 1)
    const val DECIMAL_TYPE = "decimal_type" //decimal type
    const val WEIGHT_RECORD_COUNT = "weight_record_count"  // weight record count
    const val IS_AGREE_PRIVACY = "is_agree_privacy"  // has user agreed to privacy policy

    const val MAIN_BLOCK = "main_block"  // main block
    const val WATER_TARGET = "water_target"  //water target
    const val AI_PREFERENCE_DATA = "ai_preference_data"  // AI 偏好设置数据
    const val AI_CAMERA_STICKER_MODE = "ai_camera_sticker_mode"  // AI 识别贴纸模式
    const val AI_DEEP_THINKING = "ai_deep_thinking"  // AI 深度思考开关
    const val HAS_SHOWN_HIDE_WEIGHT_TIPS = "has_shown_hide_weight_tips"  // 标记是否已显示过隐藏体重提示
    const val IS_OPEN_TOUCH_FEEDBACK = "is_open_touch_feedback"  // Touch feedback enabled
    const val CLOUD_AUTO_BACKUP = "cloud_auto_backup"  // Cloud auto-backup enabled
    const val CLOUD_BACKUP_TIME = "cloud_backup_time"  // Cloud backup time
    const val LOCAL_BACKUP_MD5 = "local_backup_md5"  // Local backup file MD5
    const val WEEK_START_TYPE = "week_start_type"  // 周起始日类型
    const val CAFFEINE_TARGET = "caffeine_target"  //caffeine target
    const val CALORIE_TARGET = "calorie_target"  //calorie target
    const val CALORIE_PLAN_TYPE = "calorie_plan_type"
    const val DEFAULT_WEIGHT_DISPLAY_TIME = "default_weight_display_time"
    const val CURRENT_FASTING_PLAN = "current_fasting_plan"
    const val HAS_SHOWN_RATING_PROMPT = "has_shown_rating_prompt"  // 标记是否已显示过评价提示
    const val IS_SHOW_REMINDER_HINT = "is_show_reminder_hint"  // 提醒提示是否显示
    const val HIDE_WEIGHT_DATA = "hide_weight_data"  // 隐藏所有体重数据（隐私模式）
    const val IS_NEED_SHOW_STORAGE_DIALOG = "is_need_show_storage_dialog"
    const val IS_NEED_SHOW_CAMERA_DIALOG = "is_need_show_camera_dialog"
    const val CURRENT_TRAINER = "current_trainer"
    const val RECENT_WORKOUT = "recent_workout"
    const val NOTIFICATION_TITLE = "notification_title"
    const val NOTIFICATION_TEXT = "notification_text"
    const val ORIGIN_TIME = "origin_time"  // 原始提醒时间
    const val ORIGIN_TEXT = "origin_text"  // 原始提醒文案
    const val ORIGIN_REMINDER_ENABLED = "origin_reminder_enabled"  // 原始提醒是否启用
    /**
     * This entry is an Int rather than a key string: a fixed alarm ID reserved for the original
     * reminder.
     */
    const val ORIGIN_REMINDER_ALARM_ID = 9999  // 原始提醒的固定 alarm ID
    const val CAFFEINE_RECORD_OPTIONS = "caffeine_record_options"
    const val WATER_RECORD_OPTIONS = "water_record_options"
}
