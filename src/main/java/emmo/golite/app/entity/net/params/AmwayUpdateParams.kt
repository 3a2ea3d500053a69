/*
 * Holds a work link and picture URL, empty by default, with platform defaulting to "1".
 */
package emmo.golite.app.entity.net.params

class AmwayUpdateParams(
    val workLink:String = "",
    val picUrl:String = "",
    val platform:String = "1"
):BaseParams()
