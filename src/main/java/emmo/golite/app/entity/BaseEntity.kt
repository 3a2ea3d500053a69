/*
 * Pairs a data value of type T with an Int code and a String message, both of which have defaults.
 */
package emmo.golite.app.entity

data class BaseEntity<T>(
    val code: Int = 0,
    val msg: String = "",
    val data: T,
)
