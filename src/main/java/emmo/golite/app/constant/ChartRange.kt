package emmo.golite.app.constant

import emmo.golite.app.R

/**
 * 图表范围：
 * - Nearly7: 近 1 周（7 天）
 * - Nearly30: 近 1 月（30 天）
 * - Nearly90: 近 3 月（90 天）
 * - All: 全部（显示全部记录的数据）
 * - Custom: 自定义时间段（日期由 ChartViewModel.setCustomDates 给出）
 */
enum class ChartRange(val title: Int) {
    /**
     * Only a title string is carried; no day count is stored in the enum.
     */
    Nearly7(R.string.last_7_days),
    Nearly30(R.string.last_30_days),
    Nearly90(R.string.last_90_days),
    All(R.string.all),
    Custom(R.string.custom)
}
