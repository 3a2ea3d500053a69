/*
 * Sorts the built-in workout types into ten categories, each with an emoji and a string resource
 * for its title. Each group is built once, when workoutGroups is first read, by looking up every
 * listed type code in workoutItems. A group keeps the order its codes are written in, not numeric
 * order. Of the 83 entries in workoutItems, 80 fall into exactly one group. Types 14, 15 and 30
 * fall into none.
 */
package emmo.golite.app.entity

import emmo.golite.app.R

/**
 * nameRes holds a string resource ID such as R.string.workout_group_cardio, not text. items
 * follows the listed order of codes and may hold fewer items than codes were listed.
 */
data class WorkoutGroup(val emoji: String, val nameRes: Int, val items: List<WorkoutItem>)

/**
 * This list reads workoutItems while it is itself being initialized. That works because
 * workoutItems lives in a different file class, which the JVM initializes on first access. Within
 * one file, top-level vals initialize top to bottom, so declaring this list above workoutItems in
 * the same file would see it as null. listOfNotNull drops a code whose find returns null, so a
 * code absent from workoutItems would vanish from its group without error. Codes are unique in
 * workoutItems, so each find returns that single entry; for example, 77 yields the cardio dance
 * entry, which heads the cardio group.
 */
val workoutGroups = listOf(
    WorkoutGroup(
        emoji = "🏃",
        nameRes = R.string.workout_group_cardio,
        items = listOfNotNull(
            workoutItems.find { it.type == 77 },
            workoutItems.find { it.type == 16 },
            workoutItems.find { it.type == 68 },
            workoutItems.find { it.type == 52 },
            workoutItems.find { it.type == 73 },
            workoutItems.find { it.type == 44 },
            workoutItems.find { it.type == 37 },
            workoutItems.find { it.type == 64 },
            workoutItems.find { it.type == 69 },
            workoutItems.find { it.type == 13 },
            workoutItems.find { it.type == 63 },
        )
    ),
    WorkoutGroup(
        emoji = "🏋️",
        nameRes = R.string.workout_group_strength,
        items = listOfNotNull(
            workoutItems.find { it.type == 11 },
            workoutItems.find { it.type == 20 },
            workoutItems.find { it.type == 33 },
            workoutItems.find { it.type == 50 },
            workoutItems.find { it.type == 80 },
            workoutItems.find { it.type == 66 },
            workoutItems.find { it.type == 62 },
            workoutItems.find { it.type == 59 },
            workoutItems.find { it.type == 58 },
        )
    ),
    WorkoutGroup(
        emoji = "⚽️",
        nameRes = R.string.workout_group_ball,
        items = listOfNotNull(
            workoutItems.find { it.type == 47 },
            workoutItems.find { it.type == 7 },
            workoutItems.find { it.type == 79 },
            workoutItems.find { it.type == 42 },
            workoutItems.find { it.type == 43 },
            workoutItems.find { it.type == 23 },
            workoutItems.find { it.type == 51 },
            workoutItems.find { it.type == 25 },
            workoutItems.find { it.type == 10 },
            workoutItems.find { it.type == 5 },
            workoutItems.find { it.type == 36 },
            workoutItems.find { it.type == 3 },
            workoutItems.find { it.type == 34 },
            workoutItems.find { it.type == 6 },
            workoutItems.find { it.type == 48 },
            workoutItems.find { it.type == 1 },
            workoutItems.find { it.type == 4 },
            workoutItems.find { it.type == 41 },
            workoutItems.find { it.type == 27 },
        )
    ),
    WorkoutGroup(
        emoji = "🥊",
        nameRes = R.string.workout_group_combat,
        items = listOfNotNull(
            workoutItems.find { it.type == 8 },
            workoutItems.find { it.type == 56 },
            workoutItems.find { it.type == 28 },
            workoutItems.find { it.type == 65 },
        )
    ),
    WorkoutGroup(
        emoji = "⛰️",
        nameRes = R.string.workout_group_outdoor,
        items = listOfNotNull(
            workoutItems.find { it.type == 82 },
            workoutItems.find { it.type == 45 },
            workoutItems.find { it.type == 35 },
            workoutItems.find { it.type == 38 },
            workoutItems.find { it.type == 24 },
            workoutItems.find { it.type == 9 },
            workoutItems.find { it.type == 31 },
            workoutItems.find { it.type == 49 },
            workoutItems.find { it.type == 19 },
            workoutItems.find { it.type == 83 },
            workoutItems.find { it.type == 75 },
            workoutItems.find { it.type == 17 },
            workoutItems.find { it.type == 21 },
        )
    ),
    WorkoutGroup(
        emoji = "🌊",
        nameRes = R.string.workout_group_water,
        items = listOfNotNull(
            workoutItems.find { it.type == 53 },
            workoutItems.find { it.type == 55 },
            workoutItems.find { it.type == 54 },
            workoutItems.find { it.type == 84 },
            workoutItems.find { it.type == 46 },
        )
    ),
    WorkoutGroup(
        emoji = "🏂",
        nameRes = R.string.workout_group_winter,
        items = listOfNotNull(
            workoutItems.find { it.type == 12 },
            workoutItems.find { it.type == 67 },
            workoutItems.find { it.type == 39 },
            workoutItems.find { it.type == 60 },
            workoutItems.find { it.type == 40 },
            workoutItems.find { it.type == 61 },
        )
    ),
    WorkoutGroup(
        emoji = "💃",
        nameRes = R.string.workout_group_dance_mind,
        items = listOfNotNull(
            workoutItems.find { it.type == 72 },
            workoutItems.find { it.type == 57 },
            workoutItems.find { it.type == 78 },
            workoutItems.find { it.type == 29 },
        )
    ),
    WorkoutGroup(
        emoji = "🦽",
        nameRes = R.string.workout_group_wheelchair,
        items = listOfNotNull(
            workoutItems.find { it.type == 74 },
            workoutItems.find { it.type == 70 },
            workoutItems.find { it.type == 71 },
        )
    ),
    WorkoutGroup(
        emoji = "🎯",
        nameRes = R.string.workout_group_other,
        items = listOfNotNull(
            workoutItems.find { it.type == 22 },
            workoutItems.find { it.type == 76 },
            workoutItems.find { it.type == 18 },
            workoutItems.find { it.type == 32 },
            workoutItems.find { it.type == 2 },
            workoutItems.find { it.type == 26 },
        )
    ),
)
