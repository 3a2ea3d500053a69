package emmo.golite.app.entity

/**
 * items is kept as given; nothing here requires it non-empty.
 */
data class WorkoutGroup(val emoji: String, val baseTitle: Int, val items: List<WorkoutItem>)
