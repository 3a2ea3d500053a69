/*
 * Wraps a list of User entries in opponentInfoList, which is empty by default.
 */
package emmo.golite.app.entity.net.result

import emmo.golite.app.entity.User

data class OpponentResult(val opponentInfoList:List<User> = emptyList())
