package emmo.golite.app.view.dialog

/**
 * An enum with exactly two constants, Date and Month, and no other members.
 */
enum class DateType {
    Date,
    Month
}
