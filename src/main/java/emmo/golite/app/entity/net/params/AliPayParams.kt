/*
 * Carries a productId and passes userId, defaulting to F.user.userId, to BaseParams.
 */
package emmo.golite.app.entity.net.params

import emmo.golite.app.F

class AliPayParams(
    val productId: String,
    userId: String = "${F.user.userId}"
) : BaseParams(userId)
