/*
 * Uploads a weight record's morning and evening readings to the server for the stored PK room as
 * separate requests, then signals listeners. uploadTodayWeight looks up today's record and passes
 * it to uploadWeight. Both return early when the user is not logged in or the room id is empty.
 * Each response code is mapped to an ApiResponse, and exceptions are caught, so a failed request
 * does not stop the signal.
 */
package emmo.golite.app.utils.pk

import emmo.golite.app.F
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.entity.net.params.UploadWeightParams
import emmo.golite.app.entity.net.result.EmptyResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import retrofit2.HttpException

object WeightUploadUtils {

    /**
     * With no replay and one extra slot that drops the oldest value, emit never suspends; late
     * subscribers miss past signals, and a slow collector keeps only the latest pending one.
     */
    val weightUploadEvent = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    suspend fun uploadWeight(record: WeightRecord) {
        if (!F.isLogin()) return
        val user = F.user
        val roomId = PKLocalStore.pkRoomId
        if (roomId.isEmpty()) return

        // weightType is 1 when the target exceeds the initial weight and 2 otherwise, including
        // equal values; for example, target 60 and initial 55 give 1.
        val weightType = if (user.safeUserTargetWeight() > user.safeUserInitialWeight()) 1 else 2
        var uploaded = false
        // Only positive readings are sent, so a zero morning value skips this request.
        if (record.morningValue > 0) {
            // The fourth argument marks the slot: 1 for morning, and 2 for evening below.
            val params = UploadWeightParams(roomId, weightType, record.date, 1, record.morningValue)
            // The response is built but not used further; codes 1103 and 14033 log the user out
            val response: ApiResponse<EmptyResult> = try {
                val entity = NetKits.create(GLService::class.java).upload(params)
                when (entity.code) {
                    200 -> ApiResponse.Ok(entity.data ?: EmptyResult::class.java.newInstance(), entity.msg)
                    1103, 14033 -> {
                        UserStore.localLogout()
                        ApiResponse.BizError(entity.code, entity.msg)
                    }
                    else -> ApiResponse.BizError(entity.code, entity.msg)
                }
            } catch (e: Exception) {
                // HTTP errors keep their status code, and any other exception gets code 0.
                if (e is HttpException) {
                    ApiResponse.OtherError(e.code(), e)
                } else {
                    ApiResponse.OtherError(0, e)
                }
            }

            uploaded = true
        }
        if (record.eveningValue > 0) {
            val params = UploadWeightParams(roomId, weightType, record.date, 2, record.eveningValue)
            val response: ApiResponse<EmptyResult> = try {
                val entity = NetKits.create(GLService::class.java).upload(params)
                when (entity.code) {
                    200 -> ApiResponse.Ok(entity.data ?: EmptyResult::class.java.newInstance(), entity.msg)
                    1103, 14033 -> {
                        UserStore.localLogout()
                        ApiResponse.BizError(entity.code, entity.msg)
                    }
                    else -> ApiResponse.BizError(entity.code, entity.msg)
                }
            } catch (e: Exception) {
                if (e is HttpException) {
                    ApiResponse.OtherError(e.code(), e)
                } else {
                    ApiResponse.OtherError(0, e)
                }
            }

            uploaded = true
        }
        // Emitted after both slots are handled, even when neither reading was positive or a
        // request failed.
        weightUploadEvent.emit(Unit)
    }

    suspend fun uploadTodayWeight() {
        if (!F.isLogin()) return
        val roomId = PKLocalStore.pkRoomId
        if (roomId.isEmpty()) return
        // If today has no record, nothing is uploaded and no signal is emitted.
        val record = WeightRecord.getTodayRecord() ?: return
        uploadWeight(record)
    }
}
