/*
 * A call's result is one of three cases: success with data, a server business error code, or
 * another failure with its throwable.
 */
package emmo.golite.app.network

sealed class ApiResponse<T> {
    data class Ok<T>(val data: T, val msg: String) : ApiResponse<T>()
    data class BizError<T>(val ret: Int, val msg: String?) : ApiResponse<T>()
    data class OtherError<T>(val code: Int, val throwable: Throwable) : ApiResponse<T>()
}
