/*
 * Lists the main blocks, each pairing a title string resource with an icon image. The declaration
 * order sets each entry's ordinal.
 */
package emmo.golite.app.constant

import emmo.golite.app.R

enum class MainBlock(val title: Int, val icon: Int) {
    Sticker(R.string.status_sticker, R.mipmap.ic_block_sticker),  // 状态
    Water(R.string.drink_water, R.mipmap.ic_block_water),
    Calorie(R.string.calorie_panel, R.mipmap.ic_block_calorie),  // 卡路里
    Food(R.string.diet, R.mipmap.ic_block_food),
    Workout(R.string.status_workout, R.mipmap.ic_block_workout),
    Body(R.string.body_photo, R.mipmap.ic_block_body),
    Circumference(R.string.circumference_cm, R.mipmap.ic_block_circumference),
    SelfTalk(R.string.status_selftalk, R.mipmap.ic_block_self_talk),
    /**
     * Milestone and Caffeine are the only entries whose icons lack the ic_block_ prefix.
     */
    Milestone(R.string.milestone_stage_goal, R.mipmap.ic_fire_30), // 阶段目标
    Caffeine(R.string.caffeine, R.mipmap.ic_caffeine),  // 咖啡因
}
