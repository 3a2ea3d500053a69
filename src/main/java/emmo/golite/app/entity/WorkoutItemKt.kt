/*
 * Defines the fixed catalogue of built-in workouts. Each entry ties an integer type code to a name
 * string resource and a mipmap image, and other code looks entries up by that code, as
 * workoutGroups does with find. The codes rise from 1 to 84 with 81 absent, giving 83 entries, and
 * none repeats, so a find by code returns at most one match. JvmName pins the Java-facing class to
 * WorkoutItemKt; without it, this file would compile to WorkoutItemKtKt.
 */
@file:JvmName("WorkoutItemKt")

package emmo.golite.app.entity

import emmo.golite.app.R

/**
 * This value lies outside the 1 to 84 range of built-in codes, so no entry in workoutItems matches
 * it and a find for it returns null. Any new built-in code has to stay clear of it.
 */
const val CustomWorkoutType: Int = 3000

/**
 * The constructor arguments are positional, so each entry must keep code, name and icon in that
 * order. Lookups go by type code, not by index: because 81 is absent, index 80 holds code 82.
 * Several codes share one icon, so an icon does not identify a type. For example,
 * figure_mixed_cardio serves 30, 63, 73 and 82, figure_cooldown serves 33, 76 and 80, figure_dance
 * serves 14 and 77, and figure_skiing_downhill serves 60 and 61. A duplicated code would make find
 * return only its first entry.
 */
val workoutItems: List<WorkoutItem> = listOf(
    WorkoutItem(1, R.string.workout_american_football, R.mipmap.figure_american_football),
    WorkoutItem(2, R.string.workout_archery, R.mipmap.figure_archery),
    WorkoutItem(
        3,
        R.string.workout_australian_football,
        R.mipmap.figure_australian_football
    ),
    WorkoutItem(4, R.string.workout_badminton, R.mipmap.figure_badminton),
    WorkoutItem(5, R.string.workout_baseball, R.mipmap.figure_baseball),
    WorkoutItem(6, R.string.workout_basketball, R.mipmap.figure_basketball),
    WorkoutItem(7, R.string.workout_bowling, R.mipmap.figure_bowling),
    WorkoutItem(8, R.string.workout_boxing, R.mipmap.figure_boxing),
    WorkoutItem(9, R.string.workout_climbing, R.mipmap.figure_climbing),
    WorkoutItem(10, R.string.workout_cricket, R.mipmap.figure_cricket),
    WorkoutItem(11, R.string.workout_cross_training, R.mipmap.figure_cross_training),
    WorkoutItem(12, R.string.workout_curling, R.mipmap.figure_curling),
    WorkoutItem(13, R.string.workout_cycling, R.mipmap.figure_outdoor_cycle),
    WorkoutItem(14, R.string.workout_dance, R.mipmap.figure_dance),
    WorkoutItem(15, R.string.workout_dance_inspired_training, R.mipmap.figure_socialdance),
    WorkoutItem(16, R.string.workout_elliptical, R.mipmap.figure_elliptical),
    WorkoutItem(17, R.string.workout_equestrian_sports, R.mipmap.figure_equestrian_sports),
    WorkoutItem(18, R.string.workout_fencing, R.mipmap.figure_fencing),
    WorkoutItem(19, R.string.workout_fishing, R.mipmap.figure_fishing),
    WorkoutItem(
        20,
        R.string.workout_functional_strength_training,
        R.mipmap.figure_strengthtraining_functional
    ),
    WorkoutItem(21, R.string.workout_golf, R.mipmap.figure_golf),
    WorkoutItem(22, R.string.workout_gymnastics, R.mipmap.figure_gymnastics),
    WorkoutItem(23, R.string.workout_handball, R.mipmap.figure_handball),
    WorkoutItem(24, R.string.workout_hiking, R.mipmap.figure_hiking),
    WorkoutItem(25, R.string.workout_hockey, R.mipmap.figure_hockey),
    WorkoutItem(26, R.string.workout_hunting, R.mipmap.figure_hunting),
    WorkoutItem(27, R.string.workout_lacrosse, R.mipmap.figure_lacrosse),
    WorkoutItem(28, R.string.workout_martial_arts, R.mipmap.figure_martial_arts),
    WorkoutItem(29, R.string.workout_mind_and_body, R.mipmap.figure_mind_and_body),
    WorkoutItem(
        30,
        R.string.workout_mixed_metabolic_cardio_training,
        R.mipmap.figure_mixed_cardio
    ),
    WorkoutItem(31, R.string.workout_paddle_sports, R.mipmap.paddleshifter_left),
    WorkoutItem(32, R.string.workout_play, R.mipmap.figure_play),
    WorkoutItem(33, R.string.workout_preparation_and_recovery, R.mipmap.figure_cooldown),
    WorkoutItem(34, R.string.workout_racquetball, R.mipmap.figure_racquetball),
    WorkoutItem(35, R.string.workout_rowing, R.mipmap.figure_indoor_rowing),
    WorkoutItem(36, R.string.workout_rugby, R.mipmap.figure_rugby),
    WorkoutItem(37, R.string.workout_running, R.mipmap.figure_run),
    WorkoutItem(38, R.string.workout_sailing, R.mipmap.figure_sailing),
    WorkoutItem(39, R.string.workout_skating_sports, R.mipmap.figure_ice_skating),
    WorkoutItem(40, R.string.workout_snow_sports, R.mipmap.figure_snowboarding),
    WorkoutItem(41, R.string.workout_soccer, R.mipmap.figure_outdoor_soccer),
    WorkoutItem(42, R.string.workout_softball, R.mipmap.figure_softball),
    WorkoutItem(43, R.string.workout_squash, R.mipmap.figure_squash),
    WorkoutItem(44, R.string.workout_stair_climbing, R.mipmap.figure_stair_stepper),
    WorkoutItem(45, R.string.workout_surfing_sports, R.mipmap.figure_surfing),
    WorkoutItem(46, R.string.workout_swimming, R.mipmap.figure_pool_swim),
    WorkoutItem(47, R.string.workout_table_tennis, R.mipmap.figure_table_tennis),
    WorkoutItem(48, R.string.workout_tennis, R.mipmap.figure_tennis),
    WorkoutItem(49, R.string.workout_track_and_field, R.mipmap.figure_track_and_field),
    WorkoutItem(
        50,
        R.string.workout_traditional_strength_training,
        R.mipmap.figure_strengthtraining_traditional
    ),
    WorkoutItem(51, R.string.workout_volleyball, R.mipmap.figure_volleyball),
    WorkoutItem(52, R.string.workout_walking, R.mipmap.figure_walk),
    WorkoutItem(53, R.string.workout_water_fitness, R.mipmap.figure_water_fitness),
    WorkoutItem(54, R.string.workout_water_polo, R.mipmap.figure_waterpolo),
    WorkoutItem(55, R.string.workout_water_sports, R.mipmap.water_waves),
    WorkoutItem(56, R.string.workout_wrestling, R.mipmap.figure_wrestling),
    WorkoutItem(57, R.string.workout_yoga, R.mipmap.figure_yoga),
    WorkoutItem(58, R.string.workout_barre, R.mipmap.figure_barre),
    WorkoutItem(59, R.string.workout_core_training, R.mipmap.figure_core_training),
    WorkoutItem(60, R.string.workout_cross_country_skiing, R.mipmap.figure_skiing_downhill),
    WorkoutItem(61, R.string.workout_downhill_skiing, R.mipmap.figure_skiing_downhill),
    WorkoutItem(62, R.string.workout_flexibility, R.mipmap.figure_flexibility),
    WorkoutItem(63, R.string.workout_high_intensity_interval_training, R.mipmap.figure_mixed_cardio),
    WorkoutItem(64, R.string.workout_jump_rope, R.mipmap.figure_jumprope),
    WorkoutItem(65, R.string.workout_kickboxing, R.mipmap.figure_kickboxing),
    WorkoutItem(66, R.string.workout_pilates, R.mipmap.figure_pilates),
    WorkoutItem(67, R.string.workout_snowboarding, R.mipmap.figure_snowboarding),
    WorkoutItem(68, R.string.workout_stairs, R.mipmap.figure_stairs),
    WorkoutItem(69, R.string.workout_step_training, R.mipmap.figure_step_training),
    WorkoutItem(70, R.string.workout_wheelchair_walk_pace, R.mipmap.figure_roll),
    WorkoutItem(71, R.string.workout_wheelchair_run_pace, R.mipmap.figure_roll_runningpace),
    WorkoutItem(72, R.string.workout_tai_chi, R.mipmap.figure_taichi),
    WorkoutItem(
        73,
        R.string.workout_mixed_cardio,
        R.mipmap.figure_mixed_cardio
    ),
    WorkoutItem(74, R.string.workout_hand_cycling, R.mipmap.figure_hand_cycling),
    WorkoutItem(75, R.string.workout_disc_sports, R.mipmap.figure_disc_sports),
    WorkoutItem(76, R.string.workout_fitness_gaming, R.mipmap.figure_cooldown),
    WorkoutItem(77, R.string.workout_cardio_dance, R.mipmap.figure_dance),
    WorkoutItem(78, R.string.workout_social_dance, R.mipmap.figure_socialdance),
    WorkoutItem(79, R.string.workout_pickleball, R.mipmap.figure_pickleball),
    WorkoutItem(80, R.string.workout_cooldown, R.mipmap.figure_cooldown),
    WorkoutItem(82, R.string.workout_swim_bike_run, R.mipmap.figure_mixed_cardio),
    WorkoutItem(83, R.string.workout_transition, R.mipmap.dumbbell),
    WorkoutItem(
        84,
        R.string.workout_underwater_diving,
        R.mipmap.water_waves_and_arrow_trianglehead_down
    )
)
