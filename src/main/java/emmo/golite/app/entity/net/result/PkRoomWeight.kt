/*
 * Holds one participant's weight entry in a PK room, with every field an optional string, and
 * derives a signed, unit-converted change text from subWeight and symbol.
 */
package emmo.golite.app.entity.net.result

import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.kg2Unit

data class PkRoomWeight(
    val pkRoomId: String?=null,
    val userId: String?=null,
    val username: String?=null,
    val avatarUrl: String?=null,
    val weightType: String?=null,
    val morningWeight: String?=null,
    val nightWeight: String?=null,
    val yesterdayWeight: String?=null,
    val subWeight: String?=null,
    val symbol: String?=null,
    val weightScore: String?=null,
    val weightDate: String?=null,
    val defalutWeight: String?=null,
    val clockIn: String?=null,
    val encourageNums: String?=null,
    val nickname: String?=null,
    val weightRate: String?=null,
    val rank: String?=null,
    /** "current/target" weight, read by the in-progress view to sum the weight lost. */
    val weightStep: String?=null,
    val weightScoreText: String?=null
){
    val changeString:String?
        get() {

            return subWeight?.run {
                val diff= this.toDouble().kg2Unit() .glDecimalString()
                // A symbol of "1" adds a minus sign, and any other value, null included, adds a
                // plus, so subWeight "2" with symbol "1" gives "-" before the converted 2.
                if (symbol=="1"){
                    "-$diff"
                }else{
                    "+$diff"
                }

            }
        }

}
