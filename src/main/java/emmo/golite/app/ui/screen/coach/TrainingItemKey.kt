/*
 * Builds each list key from the index and the trainer at that index.
 */
package emmo.golite.app.ui.screen.coach

class TrainingItemKey(
    val key: (Int, Any?) -> Any,
    val items: List<AITrainer>
): (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
