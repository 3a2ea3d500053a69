package emmo.golite.app.entity.net.params

import emmo.golite.app.F

/**
 * Default argument is evaluated on each construction, so every instance reads F.user.userId at
 * that moment.
 */
open class BaseParams(val userId: String = "${F.user.userId}")
