/*
 * Declares the Retrofit contract for the app's backend: accounts and login, payments and
 * purchases, backups, weight records, PK rooms with their chat, ranks and verdicts, dictionary
 * data, operating activities and a sensitive-word check. Every method except the file download is
 * a suspend POST that sends a params object as its body. Each reply is decoded into BaseEntity,
 * whose code, msg and data fields RoomNameCheck reads, with code 200 meaning success. An
 * implementation comes from NetKits.create, as RoomNameCheck shows, and the suspend calls must run
 * inside a coroutine.
 */
package emmo.golite.app.network

import com.alibaba.fastjson.JSONObject

import emmo.golite.app.entity.BaseEntity
import emmo.golite.app.entity.net.params.AddPkTalkParams
import emmo.golite.app.entity.net.params.AgreeToJoinParams
import emmo.golite.app.entity.net.params.AliPayParams
import emmo.golite.app.entity.net.params.AliQueryParams
import emmo.golite.app.entity.net.params.AmwayUpdateParams
import emmo.golite.app.entity.net.params.AuthLoginParams
import emmo.golite.app.entity.net.params.BackupUploadParams
import emmo.golite.app.entity.net.params.BaseParams
import emmo.golite.app.entity.net.params.ConversionCodeParams
import emmo.golite.app.entity.net.params.CreatePkParams
import emmo.golite.app.entity.net.params.DelPkTalkParams
import emmo.golite.app.entity.net.params.DeletePkParams
import emmo.golite.app.entity.net.params.DictDataListParams
import emmo.golite.app.entity.net.params.DisagreeToJoinParams
import emmo.golite.app.entity.net.params.EncourageParams
import emmo.golite.app.entity.net.params.GetOpponentInfoParams
import emmo.golite.app.entity.net.params.JoinPkParams
import emmo.golite.app.entity.net.params.JoinPkRoomParams
import emmo.golite.app.entity.net.params.ListPkRankParams
import emmo.golite.app.entity.net.params.ListPkRoomBothWeightParams
import emmo.golite.app.entity.net.params.ListPkTalkParams
import emmo.golite.app.entity.net.params.PhoneLoginParams
import emmo.golite.app.entity.net.params.PushClockInParams
import emmo.golite.app.entity.net.params.SendPhoneParams
import emmo.golite.app.entity.net.params.SensitiveWordCheckParams
import emmo.golite.app.entity.net.params.TProductsListParams
import emmo.golite.app.entity.net.params.UploadWeightParams
import emmo.golite.app.entity.net.params.WxPayParams
import emmo.golite.app.entity.net.params.WxQueryParams
import emmo.golite.app.entity.net.result.AliPayResult
import emmo.golite.app.entity.net.result.AliQueryResult
import emmo.golite.app.entity.net.result.AmwayHistoryResult
import emmo.golite.app.entity.net.result.BackupGetResult
import emmo.golite.app.entity.net.result.DictDataListResult
import emmo.golite.app.entity.net.result.EmptyResult
import emmo.golite.app.entity.net.result.GetUserResult
import emmo.golite.app.entity.net.result.HasPKRequestResult
import emmo.golite.app.entity.net.result.ListPkRoomBothWeightResult
import emmo.golite.app.entity.net.result.LoginResult
import emmo.golite.app.entity.net.result.OpponentResult
import emmo.golite.app.entity.net.result.PkHistoryResult
import emmo.golite.app.entity.net.result.PkRankResult
import emmo.golite.app.entity.net.result.PkResult
import emmo.golite.app.entity.net.result.PkTalkListResult
import emmo.golite.app.entity.net.result.PkTalkRecord
import emmo.golite.app.entity.net.result.PkVerdictResult
import emmo.golite.app.entity.net.result.RestorePurchaseResult
import emmo.golite.app.entity.net.result.SensitiveWordCheckResult
import emmo.golite.app.entity.net.result.TProduct
import emmo.golite.app.entity.net.result.TProductsListResult
import emmo.golite.app.entity.net.result.WxPayResult
import emmo.golite.app.entity.net.result.WxQueryResult

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * For suspend methods Retrofit returns the decoded body and throws HttpException on a non-2xx HTTP
 * status, so BaseEntity.code carries only the server's own result code and a caller must handle
 * both layers, as RoomNameCheck.allows does.
 */
interface GLService {
    /**
     * Every path starts with "/", so Retrofit resolves it against the root of the base URL's host
     * and drops any path segment the base URL itself has.
     */
    @POST("/golite/user/restorePurchase")
    suspend fun restorePurchase(@Body params: BaseParams): BaseEntity<RestorePurchaseResult>

    /**
     * Sends the same PhoneLoginParams type as phoneLogin but returns EmptyResult, so success can
     * be read only from the envelope code.
     */
    @POST("/golite/user/rebindPhone")
    suspend fun rebindPhone(@Body params: PhoneLoginParams): BaseEntity<EmptyResult>

    @POST("/golite/user/verification/sendPhone")
    suspend fun sendPhone(@Body params: SendPhoneParams): BaseEntity<EmptyResult>

    @POST("/golite/user/login")
    suspend fun phoneLogin(@Body req: PhoneLoginParams): BaseEntity<LoginResult>

    /**
     * Both login routes reply with LoginResult, so callers can treat a phone login and an auth
     * login the same way once the call returns.
     */
    @POST("/golite/user/authLogin")
    suspend fun authLogin(@Body req: AuthLoginParams): BaseEntity<LoginResult>

    /**
     * The body is a raw fastjson JSONObject rather than a params class, so the caller chooses the
     * keys and nothing in this interface checks them; cancelUser and editUser work the same way.
     */
    @POST("/golite/user/logout")
    suspend fun logout(@Body params: JSONObject): BaseEntity<EmptyResult>

    @POST("/golite/user/getUser")
    suspend fun getUser(@Body params: BaseParams): BaseEntity<GetUserResult>

    @POST("/golite/user/tProducts/list")
    suspend fun getTProductsList(@Body params: TProductsListParams): BaseEntity<TProductsListResult>

    /**
     * Each payment channel has a pair of endpoints: one under /app returning that channel's pay
     * result, and one under /query taking its own query params. aliPay and aliQuery mirror this
     * pair.
     */
    @POST("/golite/user/wx/app")
    suspend fun wxPay(@Body params: WxPayParams): BaseEntity<WxPayResult>
    @POST("/golite/user/wx/query")
    suspend fun wxQuery(@Body params: WxQueryParams): BaseEntity<WxQueryResult>

    @POST("/golite/user/ali/app")
    suspend fun aliPay(@Body params: AliPayParams): BaseEntity<AliPayResult>
    @POST("/golite/user/ali/query")
    suspend fun aliQuery(@Body params: AliQueryParams): BaseEntity<AliQueryResult>
    //判断是否高级vip
    @POST("/golite/user/tProducts/yearVipInfo")
    suspend fun getYearVipInfo(@Body params: BaseParams): BaseEntity<TProduct>

    @POST("/golite/user/cancelUser")
    suspend fun cancelUser(@Body params: JSONObject): BaseEntity<EmptyResult>
    
    @POST("/golite/user/editUser")
    suspend fun editUser(@Body params: JSONObject): BaseEntity<EmptyResult>

    /**
     * Backup is a pair: uploadBackup sends BackupUploadParams and gets only an envelope back,
     * while getLastBackup returns a single BackupGetResult given just BaseParams.
     */
    @POST("/golite/user/userDataFile/backup")
    suspend fun uploadBackup(@Body params: BackupUploadParams): BaseEntity<EmptyResult>

    @POST("/golite/user/userDataFile/getLast")
    suspend fun getLastBackup(@Body params: BaseParams): BaseEntity<BackupGetResult>

    @POST("/golite/weight/pkVerdict/notReadPkVerdict")
    suspend fun getNotReadPkVerdict(@Body params: BaseParams): BaseEntity<PkVerdictResult>

    @POST("/golite/weight/weightRecord/upload")
    suspend fun upload(@Body params: UploadWeightParams): BaseEntity<EmptyResult>

    @POST("/golite/weight/weightRecord/encourage")
    suspend fun encourage(@Body params: EncourageParams): BaseEntity<EmptyResult>

    @POST("/golite/weight/weightRecord/pushClockIn")
    suspend fun pushClockIn(@Body params: PushClockInParams): BaseEntity<EmptyResult>

    /**
     * Returns EmptyResult, so whether the code was accepted shows only in the envelope's code and
     * msg.
     */
    @POST("/golite/user/conversionCode/verify")
    suspend fun verifyConversionCode(@Body params: ConversionCodeParams): BaseEntity<EmptyResult>

    @GET
    @Streaming
    fun downloadFile(@Url fileUrl: String): Call<ResponseBody>

    @POST("/golite/user/system/dictData/listByType")
    suspend fun listDictDataByType(@Body params: DictDataListParams): BaseEntity<DictDataListResult>

    /**
     * The reply data is an untyped JSONObject, so callers read its fields by key instead of
     * through a result class.
     */
    @POST("/golite/weight/pkRoom/create")
    suspend fun createPkRoom(@Body params: CreatePkParams): BaseEntity<JSONObject>
    
    @POST("/golite/weight/pkRoom/join")
    suspend fun joinPkRoom(@Body params: JoinPkRoomParams): BaseEntity<EmptyResult>
    
    @POST("/golite/weight/pkRoom/getPkInfo")
    suspend fun getPkInfo(@Body params: BaseParams): BaseEntity<PkResult>

    /**
     * Returns the same PkResult as getPkInfo, but looks the room up by the code carried in
     * JoinPkParams.
     */
    @POST("/golite/weight/pkRoom/searchPkRoomByCode")
    suspend fun searchPkRoomByCode(@Body params: JoinPkParams): BaseEntity<PkResult>
    
    /**
     * deletePkRoom and cancelPkRoom send the same DeletePkParams type to two different endpoints,
     * delete and cancelPkInAdvance.
     */
    @POST("/golite/weight/pkRoom/delete")
    suspend fun deletePkRoom(@Body params: DeletePkParams): BaseEntity<EmptyResult>
    
    @POST("/golite/weight/pkRoom/cancelPkInAdvance")
    suspend fun cancelPkRoom(@Body params: DeletePkParams): BaseEntity<EmptyResult>
    
    /**
     * Posts to the pkVerdict list endpoint, not a pkRoom path, and returns PkHistoryResult.
     */
    @POST("/golite/weight/pkVerdict/list")
    suspend fun listPkRoom(@Body params: BaseParams): BaseEntity<PkHistoryResult>

    /**
     * The data is typed as String, so this reply's payload arrives as plain text rather than as a
     * result object.
     */
    @POST("/golite/weight/pkVerdict/view")
    suspend fun verdictView(@Body params: BaseParams): BaseEntity<String>

    @POST("/golite/weight/pkRoom/getOpponentInfo")
    suspend fun getOpponentInfo(@Body params: GetOpponentInfoParams): BaseEntity<OpponentResult>

    @POST("/golite/weight/pkRoom/listPkRoomBothWeight")
    suspend fun listPkRoomBothWeight(@Body params: ListPkRoomBothWeightParams): BaseEntity<ListPkRoomBothWeightResult>
    
    @POST("/golite/weight/pkRoom/listPkRank")
    suspend fun listPkRank(@Body params: ListPkRankParams): BaseEntity<PkRankResult>
    
    /**
     * agreeToJoin and disagreeToJoin form a pair of answers on the same pkRoom resource. Each has
     * its own params type and returns only an envelope.
     */
    @POST("/golite/weight/pkRoom/agreeToJoin")
    suspend fun agreeToJoin(@Body params: AgreeToJoinParams): BaseEntity<EmptyResult>
    
    @POST("/golite/weight/pkRoom/disagreeToJoin")
    suspend fun disagreeToJoin(@Body params: DisagreeToJoinParams): BaseEntity<EmptyResult>
    
    /**
     * The PK talk endpoints sit under /golite/tPkRoomMessage rather than /golite/weight/pkRoom.
     * addPkTalk returns a PkTalkRecord, while delPkTalk returns EmptyResult.
     */
    @POST("/golite/tPkRoomMessage/list")
    suspend fun listPkTalk(@Body params: ListPkTalkParams): BaseEntity<PkTalkListResult>
    
    @POST("/golite/tPkRoomMessage/add")
    suspend fun addPkTalk(@Body params: AddPkTalkParams): BaseEntity<PkTalkRecord>
    
    @POST("/golite/tPkRoomMessage/del")
    suspend fun delPkTalk(@Body params: DelPkTalkParams): BaseEntity<EmptyResult>
    
    @POST("/golite/weight/pkRoom/hasPKRequest")
    suspend fun hasPKRequest(@Body params: BaseParams): BaseEntity<HasPKRequestResult>

    /**
     * The operateActivities endpoints form a pair: list returns AmwayHistoryResult from
     * BaseParams, and add takes AmwayUpdateParams and returns only an envelope.
     */
    @POST("/golite/operate/operateActivities/list")
    suspend fun amwayHistory(@Body params: BaseParams): BaseEntity<AmwayHistoryResult>

    @POST("/golite/operate/operateActivities/add")
    suspend fun amwayUpdate(@Body params: AmwayUpdateParams): BaseEntity<EmptyResult>

    /**
     * RoomNameCheck.allows calls this and reads the result's exist flag: false lets a name
     * through, while true rejects it.
     */
    @POST("/golite/user/sensitiveWord/check")
    suspend fun checkSensitiveWord(@Body params: SensitiveWordCheckParams): BaseEntity<SensitiveWordCheckResult>
}
