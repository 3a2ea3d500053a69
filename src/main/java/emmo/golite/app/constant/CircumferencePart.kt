/*
 * Lists six body circumference measurements, each tied to an icon, a title string and a
 * description string.
 */
package emmo.golite.app.constant

import emmo.golite.app.R

/**
 * 围度类型（胸围/腰围/臀围/大臂/大腿/小腿）
 */
enum class CircumferencePart(val iconRes: Int, val titleRes: Int, val descriptionRes: Int) {
    CHEST(R.mipmap.ic_circumference_chest, R.string.circumference_chest, R.string.circumference_chest_description),
    WAIST(R.mipmap.ic_circumference_waist, R.string.circumference_waist, R.string.circumference_waist_description),
    HIP(R.mipmap.ic_circumference_hip, R.string.circumference_hip, R.string.circumference_hip_description),
    /**
     * UPPER_ARM draws the shoulder icon, the only entry whose icon name differs from its own name.
     */
    UPPER_ARM(R.mipmap.ic_circumference_shoulder, R.string.circumference_upper_arm, R.string.circumference_upper_arm_description),
    THIGH(R.mipmap.ic_circumference_thigh, R.string.circumference_thigh, R.string.circumference_thigh_description),
    CALF(R.mipmap.ic_circumference_calf, R.string.circumference_calf, R.string.circumference_calf_description)
}
