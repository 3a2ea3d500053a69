/*
 * Bundles a PK room with both players' user info, and picks self or opponent by comparing the
 * signed-in user's id with the room owner's id.
 */
package emmo.golite.app.entity.net.result

import emmo.golite.app.F
import emmo.golite.app.entity.User

data class PkTotalMsg(
    val pkRoom: PkRoom?=null,
    val ownerUserInfo: User?=null,
    val opponentUserInfo: User?=null

){
     fun getSelfUser():User?{
        return if (F.user.userId==(pkRoom?.ownerUserId)){
            ownerUserInfo
        }else{
            opponentUserInfo
        }
    }
    fun getOpponentUser():User?{
        return if (F.user.userId==(pkRoom?.ownerUserId)){
            opponentUserInfo
        }else{
            ownerUserInfo
        }
    }
}
