/*
 * Keeps a fixed list of coach quick suggestions and gives it out either as-is or, during
 * composition, grouped by category into dropdown sections. Each section item resolves its title
 * text and passes the suggestion plus that text to the caller's click handler.
 */
@file:JvmName("AISuggestKt")

package emmo.golite.app.ui.screen.coach

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import emmo.golite.app.R
import emmo.golite.app.network.ai.DataRange
import emmo.golite.app.view.GLDropdownItemData
import emmo.golite.app.view.GLDropdownSection

/**
 * groupBy keeps the order in which each category string first appears, and the item order within
 * it, so section and item order follow this list.
 */
private val AISuggests = listOf(
    AISuggest(R.string.ai_suggest_diet_today, "饮食", DataRange.DAY),
    AISuggest(R.string.ai_suggest_diet_protein, "饮食", DataRange.NONE),
    AISuggest(R.string.ai_suggest_diet_analyze, "饮食", DataRange.DAY),
    AISuggest(R.string.ai_suggest_water_intake, "饮食", DataRange.DAY),
    AISuggest(R.string.ai_suggest_sport_analyze, "运动", DataRange.DAY),
    AISuggest(R.string.ai_suggest_sport_recommend, "运动", DataRange.DAY),
    AISuggest(R.string.ai_suggest_sport_plan, "运动", DataRange.DAY),
    AISuggest(R.string.ai_suggest_weight_week, "体重", DataRange.WEEK),
    AISuggest(R.string.ai_suggest_weight_month, "体重", DataRange.MONTH),
    AISuggest(R.string.ai_suggest_weight_stagnant, "体重", DataRange.WEEK),
    AISuggest(R.string.ai_suggest_phase_review, "体重", DataRange.MONTH),
    AISuggest(R.string.ai_suggest_mood_week, "心情", DataRange.WEEK),
    AISuggest(R.string.ai_suggest_state_week, "心情", DataRange.WEEK),
    AISuggest(R.string.ai_suggest_mood_diet, "心情", DataRange.WEEK),
    AISuggest(R.string.ai_suggest_health_tip, "其他", DataRange.NONE),
)

/**
 * Returns this same list instance, which is read-only through the List type.
 */
fun getAISuggests(): List<AISuggest> = AISuggests

/**
 * 将快捷建议按分类分组，转换为 GLDropdownSection 列表
 */
@Composable
fun getGroupedQuickSuggests(
    onSuggestClick: (AISuggest, String) -> Unit
): List<GLDropdownSection> {
    // This runs during composition and calls stringResource and remember once per item, so it must
    // only be called from a composable.
    return AISuggests
        .groupBy { it.category }
        .map { (category, suggests) ->
            GLDropdownSection(
                title = category,
                items = suggests.map { suggest ->
                    val title = stringResource(suggest.titleRes)
                    // Keyed on the handler, the suggestion and the resolved title, so a new lambda
                    // is built when the text or the handler changes, and the old one is reused
                    // otherwise.
                    val onClick = remember(onSuggestClick, suggest, title) {
                        { onSuggestClick(suggest, title) }
                    }
                    GLDropdownItemData(
                        text = title,
                        onClick = onClick
                    )
                }
            )
        }
}
