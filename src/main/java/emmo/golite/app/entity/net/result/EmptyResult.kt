/*
 * Declares a class with no members, standing for a result that carries no data.
 */
package emmo.golite.app.entity.net.result

class EmptyResult
