/*
 * Bundles an Int isNew value, a User, a user id and a token, each with a default.
 */
package emmo.golite.app.entity.net.result

import emmo.golite.app.entity.User

data class LoginResult(val isNew:Int=0,val user:User= User(),val userId:String="",val token:String="")
