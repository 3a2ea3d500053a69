package emmo.golite.app.entity.net.result

import emmo.golite.app.entity.User

/**
 * Every parameter has a default, so Kotlin also generates the no-argument constructor that
 * UserStore needs for a 200 with null data.
 */
data class GetUserResult(val user: User = User())
