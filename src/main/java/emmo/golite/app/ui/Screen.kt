/*
 * Defines every navigation route as a Screen object whose route string is the template, with
 * {name} placeholders that a destination declares. Objects with arguments add createRoute helpers
 * that fill those placeholders for navigate calls. encodeParam and decodeParams pair up: the first
 * percent-encodes free text before it goes into a route, and the second reverses it when a
 * destination reads the argument back.
 */
package emmo.golite.app.ui

import java.net.URLDecoder
import java.net.URLEncoder

/**
 * URLEncoder does form encoding, which writes a space as "+". The replace turns that into "%20",
 * and a literal plus is already "%2B", so only spaces change. Example: "a b+c" becomes "a+b%2Bc",
 * then "a%20b%2Bc". A null input gives "".
 */
fun encodeParam(value: String?) = value?.let {
     URLEncoder.encode(it, "UTF-8").replace("+", "%20")
} ?: ""

/**
 * A null input decodes as "". URLDecoder turns "%20" and "+" into spaces. Malformed input such as
 * "%zz" or a trailing "%" throws IllegalArgumentException, and the raw string is returned instead.
 */
fun decodeParams(params: String?): String {
    try {
        return URLDecoder.decode(params ?: "", "UTF-8")!!
    } catch (e: IllegalArgumentException) {
        // 如果解码失败，返回原始值
        return params ?: ""
    }
}

/**
 * route holds the template, for example "water/{date}". Objects with no placeholders are navigated
 * to with route itself, and the rest through their createRoute, which fills in the same
 * placeholders.
 */
sealed class Screen(val route: String) {
    data object Home : Screen("home")
    data object ViewImage: Screen("view_image")
    data object GuideScreen : Screen("guide")
    data object Login : Screen("login")
    data object MainConfig : Screen("main_config")
    data object Vip : Screen("vip")
    data object VipPromotion: Screen("vip_promotion")
    data object Amway: Screen("amway")
    data object AmwayJoin : Screen("amway_join")
    data object AmwayHistory : Screen("amway_history")

    // Chart
    data object Chart : Screen("chart")

    // Weight Record
    data object SetWeight : Screen("set_weight")
    data object AllWeight : Screen("all_weight")

    // Water Record
    data object Water: Screen("water/{date}") {
        /**
         * Inserts the Long as written: createRoute(1700000000000) gives "water/1700000000000".
         */
        fun createRoute(date: Long) = "water/$date"
    }
    data object WaterSet : Screen("water_set")

    // Go
    data object Go: Screen("go")

    // Fasting
    data object SetFasting : Screen("set_fasting")
    data object FastingList : Screen("fasting_list")

    // remind
    data object Remind : Screen("remind")
    data object CheckIn : Screen("check_in")
    data object RemindEdit : Screen("remind_edit/{id}") {
        /**
         * Fills the {id} placeholder with the Long as written.
         */
        fun createRoute(id: Long) = "remind_edit/$id"
    }

    // widget
    data object Widget: Screen("widget")


    // personal information
    data object MyInfo: Screen("my_info")
    data object Gallery: Screen("gallery")
    data object SetHeight: Screen("set_height")
    data object SetSex: Screen("set_sex")
    data object SetBirthday : Screen("set_birthday")
    data object AIPreference: Screen("ai_preference")

    // origin
    data object Origin: Screen("origin")
    data object OriginEdit: Screen("origin_edit")

    // Milestone
    data object Milestone: Screen("milestone")
    data object MilestoneEdit: Screen("milestone_edit?uuid={uuid}") {
        /**
         * A null uuid gives plain "milestone_edit" with no query, so the uuid argument takes
         * whatever default its destination declares.
         */
        fun createRoute(uuid: String? = null) =
            if (uuid != null) "milestone_edit?uuid=$uuid" else "milestone_edit"
    }

    data object Web : Screen("web?title={title}&url={url}&htmlString={htmlString}&assetPath={assetPath}&darkMode={darkMode}&loadDelay={loadDelay}") {
        /**
         * Strings are encoded and nulls become empty values. Example: createRoute(title = "My
         * page", url = null) gives
         * "web?title=My%20page&url=&htmlString=&assetPath=&darkMode=false&loadDelay=0".
         */
        fun createRoute(title: String? = "", url: String? = "", htmlString: String? = "", assetPath: String? = "", darkMode: Boolean = false, loadDelay: Long = 0L): String {
            return "web?title=${encodeParam(title)}&url=${encodeParam(url)}&htmlString=${encodeParam(htmlString)}&assetPath=${encodeParam(assetPath)}&darkMode=$darkMode&loadDelay=$loadDelay"
        }
    }

    // Calendar
    data object Calendar: Screen("calendar/{date}") {
        fun createRoute(date: Long) = "calendar/$date"
    }

    // circumference
    data object Circumference: Screen("circumference/{part}") {
        /**
         * part is encoded, so spaces or slashes in it stay inside the single {part} segment.
         */
        fun createRoute(part: String) = "circumference/${encodeParam(part)}"
    }

    // FoodDetail
    data object FoodDetail: Screen("food_detail/{date}/{meal_type}") {
        /**
         * mealType goes into the path unencoded, so it has to be a single path segment.
         */
        fun createRoute(date: Long, mealType: String) = "food_detail/$date/$mealType"
    }

    // MealDetail - 餐食详情页 (支持查看单条记录)
    data object Meal: Screen("meal/{date}/{meal_type}?recordId={recordId}") {
        /**
         * Any recordId that is null or not positive collapses to "recordId=0". Example:
         * createRoute(1, "lunch", -5) gives "meal/1/lunch?recordId=0".
         */
        fun createRoute(date: Long, mealType: String, recordId: Long? = null) =
            if (recordId != null && recordId > 0) "meal/$date/$mealType?recordId=$recordId"
            else "meal/$date/$mealType?recordId=0"
    }

    // AI HOME
    data object HomePK: Screen("home_pk")
    data object HomeCoach: Screen("home_coach")

    // AI SELECT COACH
    data object SelectCoach : Screen("select_coach/{isFromChatHome}") {
        /**
         * The Boolean is written as "true" or "false" in the path segment.
         */
        fun createRoute(isFromChatHome: Boolean = false): String {
            return "select_coach/$isFromChatHome"
        }
    }

    // AI CHAT
    data object AIChatDetail : Screen("ai_chat_detail/{roomUuid}?title={title}&dataRange={dataRange}") {
        /**
         * roomUuid is encoded into the path. A null title or dataRange is sent as an empty query
         * value, for example "title=".
         */
        fun createRoute(roomUuid: String, title: String? = null, dataRange: String? = null): String {
            return "ai_chat_detail/${encodeParam(roomUuid)}?title=${encodeParam(title)}&dataRange=${encodeParam(dataRange)}"
        }
    }
    data object AIHistory : Screen("ai_history")

    // PK EXIST
    data object PkHistory: Screen("pk_history")
    data object PkInProgress : Screen("pk_in_progress/{fromHistory}?item={item}") {
        /**
         * itemJson is percent-encoded, so its braces, quotes and ampersands survive inside the
         * single "item" query value.
         */
        fun createRoute(fromHistory: Boolean = false, itemJson: String = ""): String {
            return "pk_in_progress/$fromHistory?item=${encodeParam(itemJson)}"
        }
    }
    data object PkRules: Screen("pk_rules")
    data object PkTalk : Screen("pk_talk/{pkRoomId}?readOnly={readOnly}") {
        /**
         * pkRoomId is encoded, while readOnly is written as "true" or "false".
         */
        fun createRoute(pkRoomId: String, readOnly: Boolean = false): String {
            return "pk_talk/${encodeParam(pkRoomId)}?readOnly=$readOnly"
        }
    }

    // PK CREATE
    data object CreatePk: Screen("create_pk")
    data object PkDetail : Screen("pk_detail/{pkRoom}?mode={mode}&ownerUserInfo={ownerUserInfo}") {
        /**
         * Both JSON payloads are encoded. mode is inserted verbatim and defaults to "VIEW_ONLY".
         */
        fun createRoute(pkRoomJson: String, mode: String = "VIEW_ONLY", ownerUserInfoJson: String = ""): String =
            "pk_detail/${encodeParam(pkRoomJson)}?mode=$mode&ownerUserInfo=${encodeParam(ownerUserInfoJson)}"
    }

    // PK JOIN
    data object JoinPk: Screen("join_pk")
    data object PkRank: Screen("pk_rank")

    // Food
    data object FoodCamera : Screen("food_camera/{mealType}?date={date}") {
        /**
         * mealType is encoded into the path, and date defaults to 0.
         */
        fun createRoute(mealType: String = "breakfast", date: Long = 0L) = "food_camera/${encodeParam(mealType)}?date=$date"
    }

    // FoodCameraResult
    data object FoodCameraResult : Screen("food_camera_result?result={result}&mealType={mealType}&recordId={recordId}&date={date}") {
        /**
         * This builder always sends recordId=0 along with the encoded result JSON.
         * createRouteFromRecord instead omits result and passes the given recordId, so the
         * destination gets result from its declared default.
         */
        fun createRoute(resultJson: String, mealType: String = "breakfast", date: Long = 0L): String =
            "food_camera_result?result=${encodeParam(resultJson)}&mealType=${encodeParam(mealType)}&recordId=0&date=$date"
        // 从 recordId 创建路由
        fun createRouteFromRecord(recordId: Long, mealType: String = "breakfast", date: Long = 0L): String =
            "food_camera_result?mealType=${encodeParam(mealType)}&recordId=$recordId&date=$date"
    }

    // Workout Preset Management
    data object WorkoutPreset : Screen("workout_preset")

    // Workout Recording
    data object Workout : Screen("workout/{date}") {
        fun createRoute(date: Long) = "workout/$date"
    }
    data object WorkoutEdit : Screen("workout_edit/{date}") {
        fun createRoute(date: Long) = "workout_edit/$date"
    }

    // Self Talk
    data object SelfTalk : Screen("self_talk")

    // Caffeine Recording
    data object Caffeine : Screen("caffeine/{date}") {
        fun createRoute(date: Long) = "caffeine/$date"
    }
    data object CaffeineSet : Screen("caffeine_set")
    data object CaffeineRecordOptions : Screen("caffeine_record_options")

    // Water Record Options
    data object WaterRecordOptions : Screen("water_record_options")

    // Backup
    data object Backup : Screen("backup")

    // Fasting Guide
    data object FastingGuide : Screen("fasting_guide")

    // Fasting Detail
    data object FastingDetail : Screen("fasting_detail/{id}") {
        /**
         * Fills {id} with the Long as written, for example "fasting_detail/42".
         */
        fun createRoute(id: Long) = "fasting_detail/$id"
    }

    // HomeRecord
    data object HomeRecord: Screen("home_record")
    // HomeFasting
    data object HomeFasting: Screen("home_fasting")
    // HomeMore
    data object HomeMore: Screen("home_more")

    // Unit management
    data object Unit : Screen("unit")

    // General Preference
    data object Preference : Screen("preference")

    // Sticker Screen
    data object Sticker : Screen("sticker/{date}") {
        /**
         * Inserts the raw Long date into the sticker path.
         */
        fun createRoute(date: Long) = "sticker/$date"
    }

    // Share Screen
    data object ShareScreen : Screen("share/{date}") {
        /**
         * Inserts the raw Long date. ShareScreen's lambda reads it back and falls back to the
         * current time only when the bundle is absent.
         */
        fun createRoute(date: Long) = "share/$date"
    }
}
