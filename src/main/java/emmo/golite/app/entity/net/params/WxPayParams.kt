/*
 * Holds a product id and passes a user id on to BaseParams.
 */
package emmo.golite.app.entity.net.params

import emmo.golite.app.F

class WxPayParams(
    val productId: String,
    userId: String = "" + F.user.userId
): BaseParams(userId)
