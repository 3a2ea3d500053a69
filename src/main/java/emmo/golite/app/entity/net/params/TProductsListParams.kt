package emmo.golite.app.entity.net.params

/**
 * Lists the VIP products; the server needs only the user.
 */
class TProductsListParams : BaseParams()
