package emmo.golite.app.ui.screen.coach

class TrainingItemContentType(val items: List<AITrainer>): (Int) -> Any? {
    // Items share no content type
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws before null is returned.
        items[index]
        return null
    }
}
