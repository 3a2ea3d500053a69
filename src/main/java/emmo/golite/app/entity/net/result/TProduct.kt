package emmo.golite.app.entity.net.result

/**
 * 产品信息
 */
data class TProduct(
    /** 产品id */
    val id: String = "",

    /** 产品类型 */
    val type: Int = 0,

    /** 产品标题 */
    val productTitle: String = "",

    /** 产品数量 */
    val productAmount: Int = 0,

    /** 封面url */
    val coverUrl: String? = null,

    /** 币种 */
    val currency: String = "",

    /** 折扣 */
    val discountRate: Int? = null,

    /** 折扣后价格 */
    val discountPrice: Double? = null,

    /** 原价 */
    val originalPrice: Double = 0.0,

    /** 状态 */
    val status: Int = 0,

    /** 创建人 */
    val createBy: String? = null,

    /** 创建时间 */
    val createTime: Long? = null,

    /** 更新人 */
    val updateBy: String? = null,

    /** 更新时间 */
    val updateTime: Long? = null,

    /** 备注 */
    val remark: String? = null,

    /** 安卓产品id */
    val androidProductId: String? = null,

    /** ios产品id */
    val iosProductId: String? = null,

    /** 封面名 */
    val coverName: String? = null
)
