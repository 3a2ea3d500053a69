/*
 * Declares an empty singleton object with no members.
 */
package emmo.golite.app.constant

object GLConstant {

}
