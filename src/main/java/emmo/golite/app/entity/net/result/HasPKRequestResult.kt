/*
 * Wraps a single boolean, hasRequest, which is false unless set otherwise.
 */
package emmo.golite.app.entity.net.result

data class HasPKRequestResult(val hasRequest:Boolean=false)
