/*
 * Exposes PK room actions (delete, cancel, search, join requests, weights, encouragement, clock-in
 * pushes, verdicts, latest talk) to the UI. Each action launches in viewModelScope and runs one
 * call through apiRequest; a null result is treated as failure, and the success callback or
 * follow-up runs only on a non-null result. Compose state fields (isDeleting, latestTalk) carry
 * results to the screen. After some successful changes, PKLocalStore.updateFromServer refreshes
 * the shared PK data so other screens see the change.
 */
package emmo.golite.app.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.User
import emmo.golite.app.entity.net.result.HasPKRequestResult
import emmo.golite.app.entity.net.result.ListPkRoomBothWeightResult
import emmo.golite.app.entity.net.result.PkResult
import emmo.golite.app.entity.net.result.PkTalkRecord
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.utils.PkVerdictHelper
import emmo.golite.app.utils.pk.PKLocalStore
import emmo.golite.app.utils.pk.WeightUploadUtils
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.app.view.dialog.GlobalDialogItem
import emmo.golite.app.view.dialog.PkVerdictDialog
import emmo.golite.app.view.dialog.PkVerdictInfo
import emmo.golite.base.view.CustomCenterDialog
import kotlinx.coroutines.launch

class PkViewModel : GLViewModel() {
	/**
	 * Shared by deletePkRoom and cancelPkRoom, so running both at once lets the first one to
	 * finish clear it while the other is still pending.
	 */
	var isDeleting by mutableStateOf(false)
	var selectedDate by mutableStateOf(System.currentTimeMillis())

	// 最新一条对话
	var latestTalk by mutableStateOf<PkTalkRecord?>(null)

	init {
		// 订阅新对话，更新最新一条对话
		viewModelScope.launch {
			// Keeps collecting for the life of viewModelScope, so a talk emitted here can
			// overwrite one set by loadLatestTalk, and the reverse; the last write wins.
			PKLocalStore.newTalkFlow.collect { talkRecord ->
				latestTalk = talkRecord
			}
		}
	}

	// 删除指定id的 PK 房间
	fun deletePkRoom(pkRoomId: String, successMessageResId: Int = R.string.cancel_success) {
		viewModelScope.launch {
			isDeleting = true
			// also returns its non-null receiver, so the run branch below runs only when
			// apiRequest yields null, which still clears isDeleting.
			apiRequest { deletePkRoomResponse(pkRoomId) }?.also {
				isDeleting = false
				GlobalTopToast.showMessage(loadStringRes(successMessageResId))
				PKLocalStore.updateFromServer()
			} ?: run {
				isDeleting = false
			}
		}
	}

	// 取消指定id的 PK 房间
	fun cancelPkRoom(pkRoomId: String, successMessageResId: Int = R.string.cancel_success) {
		viewModelScope.launch {
			isDeleting = true
			apiRequest { cancelPkRoomResponse(pkRoomId) }?.also {
				isDeleting = false
				GlobalTopToast.showMessage(loadStringRes(successMessageResId))
				PKLocalStore.updateFromServer()
				// Runs with the default no-op callback, so a verdict produced by the cancel can
				// still pop up its dialog.
				checkNotReadPkVerdict()
			} ?: run {
				isDeleting = false
			}
		}
	}

	// 搜索 PK
	fun searchPk(joinCode: String, onSuccess: (PkResult) -> Unit) {
		viewModelScope.launch {
			apiRequest { searchPkResponse(joinCode) }?.also {
				// A non-null response without a room is still a miss: the caller's onSuccess is
				// skipped and the no-result toast is shown instead.
				if (it.pkTotalMsg?.pkRoom != null){
					onSuccess(it)
				}else{
					GlobalTopToast.showMessage(loadStringRes(R.string.pk_join_no_result))
				}
			}
		}
	}

	// 查询对方信息
	fun getOpponentInfo(pkRoomId: String, onSuccess: (List<User>) -> Unit) {
		viewModelScope.launch {
			apiRequest { getOpponentInfoResponse(pkRoomId) }?.also {
				onSuccess(it.opponentInfoList)
			}
		}
	}

	// 拒绝加入
	fun disagreeToJoin(opponentUserId: String, pkRoomId: String, onSuccess: () -> Unit) {
		viewModelScope.launch {
			apiRequest { disagreeToJoinResponse(opponentUserId, pkRoomId) }?.also {
				onSuccess()
			}
		}
	}

	// 同意加入
	fun agreeToJoin(opponentUserId: String, pkRoomId: String, onSuccess: () -> Unit) {
		viewModelScope.launch {
			apiRequest { agreeToJoinResponse(opponentUserId, pkRoomId) }?.also {
				// onSuccess runs before the store refresh and the weight upload, so it sees the
				// local PK data from before the join.
				onSuccess()
				PKLocalStore.updateFromServer()
				WeightUploadUtils.uploadTodayWeight()
			}
		}
	}

	// 加入 PK 房间
	fun joinPkRoom(pkRoomId: String, onSuccess: () -> Unit) {
		viewModelScope.launch {
			apiRequest { joinPkRoomResponse(pkRoomId) }?.also {
				GlobalTopToast.showMessage(loadStringRes(R.string.pk_join_success))
				onSuccess()
			}
		}
	}

	// 获取数据
	fun listPkRoomBothWeight(pkRoomId: String, onSuccess: (ListPkRoomBothWeightResult) -> Unit) {
		viewModelScope.launch {
			apiRequest { listPkRoomBothWeightResponse(pkRoomId) }?.also {
				onSuccess(it)
			}
		}
	}

	// 发鼓励
	fun encourage(userId: String, pkRoomId: String, weightDate: Long, onSuccess: () -> Unit) {
		viewModelScope.launch {
			apiRequest { encourageResponse(userId, pkRoomId, weightDate) }?.also {
				onSuccess()
			}
		}
	}

	// 打卡推送
	fun pushClockIn(userId: String, pkRoomId: String, onSuccess: () -> Unit = {}) {
		viewModelScope.launch {
			apiRequest { pushClockInResponse(userId, pkRoomId) }?.also {
				onSuccess()
			}
		}
	}

	// 检查是否有未读的 PK 结果
	fun checkNotReadPkVerdict(onShowVerdict: (PkVerdictInfo) -> Unit = {}) {
		viewModelScope.launch {
			// 先检查用户是否已登录
			if (!F.isLogin()) return@launch

			apiRequest { checkNotReadPkVerdictResponse() }?.also { result ->
				result.pkVerdict?.let { pkVerdict ->
					// 使用 PkVerdictHelper 判断是否应该显示弹窗
					if (!PkVerdictHelper.shouldShowVerdict(pkVerdict.pkRoomId)) {
						// Returns from the whole coroutine, not only from the let block, so
						// neither onShowVerdict nor the dialog runs for a room the helper rejects.
						return@launch
					}

					// Any missing verdict field becomes an empty string, so the dialog always gets
					// non-null text.
					val pkVerdictInfo = PkVerdictInfo(
						winnerUsername = pkVerdict.winnerUsername ?: "",
						winnerAvatarUrl = pkVerdict.winnerAvatarUrl ?: "",
						loserUsername = pkVerdict.loserUsername ?: "",
						pkName = pkVerdict.pkName ?: "",
						penalties = pkVerdict.penalties ?: ""
					)

					// Called before the dialog is shown, so the caller is notified even though the
					// dialog opens on its own.
					onShowVerdict(pkVerdictInfo)

					// 弹出自定义弹窗（自动显示）
					var dialogItem: GlobalDialogItem? = null
					// dialogItem is declared before this assignment so both dismiss lambdas can
					// capture it; they read it only when tapped, after show has returned and the
					// variable holds the item.
					dialogItem = GlobalDialog.show { dismiss ->
						CustomCenterDialog(
							show = dismiss,
							onDismiss = {
								dialogItem?.dismiss()
							},
							canDismiss = true
						) {
							PkVerdictDialog(
								info = pkVerdictInfo,
								onDismiss = {
									dialogItem?.dismiss()
								}
							)
						}
					}
				}
			}
		}
	}

	// 模拟 PK 结果（用于测试）
	fun simulateShowPkVerdict(onShowVerdict: (PkVerdictInfo) -> Unit) {
		// Builds fixed sample data and only calls the callback; no request is made and no dialog
		// is shown.
		val mockVerdictInfo = PkVerdictInfo(
			winnerUsername = "模拟胜者",
			winnerAvatarUrl = "https://media.example/album-sample.jpg",
			loserUsername = "模拟败者",
			pkName = "减脂冲刺挑战",
			penalties = "输的人请大家喝一百杯奶茶"
		)

		onShowVerdict(mockVerdictInfo)
	}

	// 对话相关功能

	/**
	 * 加载最新对话
	 */
	fun loadLatestTalk(pkRoomId: String) {
		viewModelScope.launch {
			val response = apiRequest { loadLatestTalkResponse(pkRoomId) }
			// Covers both a failed request (null response) and an empty record list; either case
			// clears latestTalk.
			if (response?.records.isNullOrEmpty()){
				latestTalk = null
			}else{
				latestTalk = response.records.first()
			}
		}
	}

	/**
	 * 是否有 PK 请求
	 */
	fun hasPKRequest(onComplete:(HasPKRequestResult?)-> Unit) {
		viewModelScope.launch {
			val response = apiRequest { hasPKRequestResponse() }
			// Unlike the other actions, this passes the result on even when it is null, so callers
			// must handle failure themselves.
			onComplete(response)
		}
	}
}
