package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import emmo.golite.app.R
import emmo.golite.app.entity.ai.NutritionType

/**
 * Groups nutrition types into display sections in declaration order.
 */
private enum class NutritionSection(val types: List<NutritionType>) {
    MACROS(listOf(
        NutritionType.CALORIES,
        NutritionType.CARBOHYDRATES,
        NutritionType.PROTEIN,
        NutritionType.FAT,
    )),
    CARBS_DETAIL(listOf(
        NutritionType.DIETARY_FIBER,
        NutritionType.SUGAR,
        NutritionType.TRANS_FAT,
        NutritionType.SATURATED_FAT,
    )),
    VITAMINS(listOf(
        NutritionType.VITAMIN_D,
        NutritionType.VITAMIN_B6,
        NutritionType.VITAMIN_B12,
    )),
    MINERALS(listOf(
        NutritionType.SODIUM,
        NutritionType.POTASSIUM,
        NutritionType.CALCIUM,
        NutritionType.IRON,
        NutritionType.PURINE,
    )),
    ;

    @Composable
    fun title(): String {
        // There is no else branch, so adding a section will not compile until it gets a title.
        return when (this) {
            MACROS        -> stringResource(R.string.nutrition_section_macros)
            CARBS_DETAIL  -> stringResource(R.string.nutrition_section_carbs_detail)
            VITAMINS      -> stringResource(R.string.nutrition_section_vitamins)
            MINERALS      -> stringResource(R.string.nutrition_section_minerals)
        }
    }
}
