/*
 * Holds a user's profile as nullable strings that fastjson reads and writes. The safe* accessors
 * turn those strings into usable values with fallbacks. They are marked serialize = false so they
 * are not written out as extra JSON fields.
 */
package emmo.golite.app.entity

import com.alibaba.fastjson.annotation.JSONField

data class User(
    var userId: String? = "", // 用户ID
    var username: String? = "", // 用户名
    var avatarUrl: String? = "", // 用户头像地址
    var sex: String? = "", // 用户性别
    var mobile: String? = "", // 手机号
    var email: String? = "", // 邮箱
    var birthday: String? = "", // 生日
    var isVip: String? = "", // 是否vip
    var registrationId: String? = "",
    var loginStatus: String? = "", // 登录状态
    var vipType: String? = "", // vip类型
    var token: String? = "", // 用户Token
    var isNew: String? = "", // 是否为新用户
    var loginType: String? = "", // 登陆方式
    var isRoomOwner: String? = "",
    var userPkStatus: String? = "", // pk状态
    var pkRoomId: String? = "", // pk房间id
    var meridiemType: String? = "", // 上下午
    var gmtCreate: String? = "", // 创建时间
    var createTime: String? = "", // 创建时间
    var height: String? = "", // 身高
    var initialWeight: String? = "", // 初始体重
    var targetWeight: String? = "", // 目标体重
    var userExtend: UserExtend? = null, // 用户的其他信息
    var vipEndTime: String? = "" // vip到期时间
) {

    @JSONField(serialize = false)
    fun safeUserName() = username ?: ""

    @JSONField(serialize = false)
    fun safeUserAvatar() = avatarUrl ?: ""

    /**
     * A null or non-numeric sex string falls back to 1.
     */
    @JSONField(serialize = false)
    fun safeUserSex() = sex?.toIntOrNull() ?: 1

    /**
     * Birthday is parsed as a whole number, so a value like "1990-01-01" is not numeric and gives
     * 0.
     */
    @JSONField(serialize = false)
    fun safeUserBirthday() = birthday?.toLongOrNull() ?: 0L

    /**
     * Height is parsed as a double and then truncated toward zero, so "172.8" gives 172, and a
     * value that cannot be parsed gives 0.
     */
    @JSONField(serialize = false)
    fun safeUserHeight() = height?.toDoubleOrNull()?.toInt() ?: 0

    /**
     * Weights keep their decimals, so "65.5" gives 65.5, while null or empty gives 0.0.
     */
    @JSONField(serialize = false)
    fun safeUserInitialWeight() = initialWeight?.toDoubleOrNull() ?: 0.0

    @JSONField(serialize = false)
    fun safeUserTargetWeight() = targetWeight?.toDoubleOrNull() ?: 0.0

}
