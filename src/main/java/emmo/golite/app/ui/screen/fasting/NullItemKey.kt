package emmo.golite.app.ui.screen.fasting

// Default content type for lazy list items: every item maps to null.
object NullItemKey: Function1<Any?, Any?>{
    /**
     * The item is ignored, so every item yields the same null value.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
