/*
 * Lists the nutrients that item results can total, and gives each one a Chinese display label and
 * a unit string. getDisplayName covers every constant, so a new constant must get a label before
 * the code compiles. getUnit falls back to "g" for any constant it does not list.
 */
package emmo.golite.app.entity.ai

enum class NutritionType {
    // 宏量营养素
    CALORIES,          // 热量
    CARBOHYDRATES,     // 碳水
    PROTEIN,           // 蛋白质
    FAT,               // 脂肪
    DIETARY_FIBER,     // 膳食纤维
    SUGAR,             // 糖

    // 脂肪细分
    TRANS_FAT,         // 反式脂肪
    SATURATED_FAT,     // 饱和脂肪

    // 维生素
    VITAMIN_D,         // 维生素D
    VITAMIN_B6,        // 维生素B6
    VITAMIN_B12,       // 维生素B12

    // 矿物质
    SODIUM,            // 钠
    POTASSIUM,         // 钾
    CALCIUM,           // 钙
    IRON,              // 铁
    PURINE;            // 嘌呤

    /**
     * 枚举对应的中文名称
     */
    fun getDisplayName(): String {
        // Exhaustive when with no else branch, matching the branch list in
        // FoodRecognitionItemResult.total.
        return when (this) {
            CALORIES -> "热量"
            CARBOHYDRATES -> "碳水"
            PROTEIN -> "蛋白质"
            FAT -> "脂肪"
            DIETARY_FIBER -> "膳食纤维"
            SUGAR -> "糖"
            TRANS_FAT -> "反式脂肪"
            SATURATED_FAT -> "饱和脂肪"
            VITAMIN_D -> "维生素D"
            VITAMIN_B6 -> "维生素B6"
            VITAMIN_B12 -> "维生素B12"
            SODIUM -> "钠"
            POTASSIUM -> "钾"
            CALCIUM -> "钙"
            IRON -> "铁"
            PURINE -> "嘌呤"
        }
    }

    /**
     * 对应的计量单位
     */
    fun getUnit(): String {
        // CALORIES uses kcal, vitamins D and B12 use μg, and the other listed constants use mg.
        // Carbohydrates, protein, fats, fiber and sugar fall through to grams.
        return when (this) {
            CALORIES -> "kcal"
            VITAMIN_D, VITAMIN_B12 -> "μg"
            VITAMIN_B6, SODIUM, POTASSIUM, CALCIUM, IRON, PURINE -> "mg"
            else -> "g"
        }
    }
}
