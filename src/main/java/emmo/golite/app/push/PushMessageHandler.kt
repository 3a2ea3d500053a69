/*
 * Turns parsed PK push payloads into app actions. handle converts the string type into an event
 * and drops repeated message ids, then sends the payload to a per-event method. Depending on the
 * event, that method shows a global dialog, refreshes local PK state from the server, uploads
 * today's weight or stores a chat message. The id set is shared by all calls and lives as long as
 * this object, and it is emptied all at once when it grows past 500. The result is true only for
 * join-request and end events, even when handleEnd returns early.
 */
package emmo.golite.app.push

import emmo.golite.app.entity.User
import emmo.golite.app.entity.net.result.PkRoom
import emmo.golite.app.entity.net.result.PkTalkRecord
import emmo.golite.app.utils.PkVerdictHelper
import emmo.golite.app.utils.UserStore
import emmo.golite.app.utils.pk.PKLocalStore
import emmo.golite.app.utils.pk.WeightUploadUtils
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.app.view.dialog.GlobalDialogItem
import emmo.golite.app.view.dialog.OpponentInfoDialog
import emmo.golite.app.view.dialog.PkVerdictDialog
import emmo.golite.app.view.dialog.PkVerdictInfo
import emmo.golite.base.view.CustomCenterDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object PushMessageHandler {
    private val handledMessageIds = mutableSetOf<String>()

    fun handle(pushInfo: GLPushInfo): Boolean {
        // A type that is not numeric, or a code that fromInt does not map, returns false here,
        // before the id check, so such messages never enter the id set.
        val typeVal = pushInfo.type.toIntOrNull() ?: return false
        val pushType = PkPushEventType.fromInt(typeVal) ?: return false

        // messageId 去重
        val messageId = pushInfo.messageId
        val pkRoomId = pushInfo.pkRoomId
        // Messages with a null or empty id skip the duplicate check entirely and are always
        // processed.
        if (!messageId.isNullOrEmpty()) {
            if (handledMessageIds.contains(messageId)) {
                return false
            }
            handledMessageIds.add(messageId)
            // The whole set is cleared, not trimmed. For example, adding the 501st id empties it,
            // so a repeat of any earlier id is then treated as new.
            if (handledMessageIds.size > 500) {
                handledMessageIds.clear()
            }
        }

        when (pushType) {
            PkPushEventType.JOIN_REQUEST -> handleJoinRequest(pushInfo)
            PkPushEventType.JOIN_ACCEPT -> handleJoinAccept()
            PkPushEventType.JOIN_REJECT -> { }
            PkPushEventType.END -> handleEnd(pushInfo)
            PkPushEventType.DISMISS -> handleDismiss()
            PkPushEventType.START -> handleStart()
            PkPushEventType.TAP -> { }
            PkPushEventType.PAST_DUE -> { }
            PkPushEventType.LEAVE_MESSAGE -> handleLeaveMessage(pushInfo)
        }

        // JOIN_REJECT, TAP and PAST_DUE reach this point with no action and report false, as do
        // the other handled types.
        return when (pushType) {
            PkPushEventType.JOIN_REQUEST,
            PkPushEventType.END -> true
            else -> false
        }
    }

    fun handleJoinRequest(pushInfo: GLPushInfo) {
        val user = User(
            userId = pushInfo.myUserId,
            username = pushInfo.myUserName,
            avatarUrl = pushInfo.myUserAvatarUrl
        )
        // Missing room id or name become empty strings, since PkRoom takes them as non-null here.
        val room = PkRoom(
            pkRoomId = pushInfo.pkRoomId ?: "",
            pkName = pushInfo.pkName ?: ""
        )
        // Declared before show so the dismiss lambdas can reach the item that show returns; the
        // safe call does nothing if a lambda runs while it is still null.
        var dialog: GlobalDialogItem? = null
        dialog = GlobalDialog.show { visible ->
            CustomCenterDialog(
                show = visible,
                onDismiss = { dialog?.dismiss() },
                canDismiss = false
            ) { OpponentInfoDialog(user, room, { dialog?.dismiss() }) }
        }
    }

    fun handleJoinAccept() {
        // Unlike handleStart, the weight upload is started from the callback handed to
        // updateFromServer rather than straight away.
        PKLocalStore.updateFromServer {
            kotlinx.coroutines.GlobalScope.launch {
                WeightUploadUtils.uploadTodayWeight()
            }
        }
    }

    fun handleDismiss() {
        // Local PK info is cleared before the server refresh.
        UserStore.clearLocalPkInfo()
        PKLocalStore.updateFromServer()
    }

    fun handleStart() {
        // The upload runs in its own coroutine, so the refresh below does not wait for it.
        GlobalScope.launch { WeightUploadUtils.uploadTodayWeight() }
        PKLocalStore.updateFromServer()
    }

    fun handleEnd(pushInfo: GLPushInfo) {
        // When the helper declines for this room, neither the verdict dialog nor the refresh
        // happens.
        if (!PkVerdictHelper.shouldShowVerdict(pushInfo.pkRoomId)) return
        val info = PkVerdictInfo(
            winnerUsername = pushInfo.winnerUsername ?: "",
            winnerAvatarUrl = pushInfo.winnerAvatarUrl ?: "",
            loserUsername = pushInfo.loserUsername ?: "",
            pkName = pushInfo.pkName ?: "",
            penalties = pushInfo.penalties ?: ""
        )
        var dialog: GlobalDialogItem? = null
        dialog = GlobalDialog.show { visible ->
            CustomCenterDialog(
                show = visible,
                onDismiss = { dialog?.dismiss() },
                canDismiss = false
            ) { PkVerdictDialog(info, onDismiss = { dialog?.dismiss() }) }
        }
        PKLocalStore.updateFromServer()
    }

    fun handleLeaveMessage(pushInfo: GLPushInfo) {
        // Null id and content default to empty strings and a null time defaults to 0L; the other
        // fields pass through as they are.
        val record = PkTalkRecord(
            id = pushInfo.id ?: "",
            userId = pushInfo.userId,
            pkRoomId = pushInfo.pkRoomId,
            content = pushInfo.content ?: "",
            createBy = pushInfo.createBy,
            createTime = pushInfo.createTime ?: 0L,
            avatarUrl = pushInfo.avatarUrl,
            userName = pushInfo.userName
        )
        // addNewTalk is called from a coroutine, so the push thread does not wait for the record
        // to be stored.
        GlobalScope.launch {
            PKLocalStore.addNewTalk(record)
        }
    }
}
