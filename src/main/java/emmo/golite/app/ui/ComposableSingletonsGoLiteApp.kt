package emmo.golite.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.alibaba.fastjson.JSON
import emmo.golite.app.F
import emmo.golite.app.entity.User
import emmo.golite.app.entity.net.result.PkHistoryItem
import emmo.golite.app.entity.net.result.PkRoom
import emmo.golite.app.network.ai.DataRange
import emmo.golite.app.ui.screen.coach.AIChatDetailScreen
import emmo.golite.app.ui.screen.coach.SelectCoachScreen
import emmo.golite.app.ui.screen.home.SelfTalkScreen
import emmo.golite.app.ui.screen.milestone.MilestoneEditScreen
import emmo.golite.app.ui.screen.milestone.MilestoneScreen
import emmo.golite.app.ui.screen.more.VipPromotionScreen
import emmo.golite.app.ui.screen.more.VipScreen
import emmo.golite.app.ui.screen.pk.CreatePkScreen
import emmo.golite.app.ui.screen.pk.JoinPkScreen
import emmo.golite.app.ui.screen.pk.PkDetailScreen
import emmo.golite.app.ui.screen.pk.PkHistoryScreen
import emmo.golite.app.ui.screen.pk.PkInProgressScreen
import emmo.golite.app.ui.screen.pk.PkRankScreen
import emmo.golite.app.ui.screen.pk.PkRulesScreen
import emmo.golite.app.ui.screen.pk.PkTalkScreen

// This part of the object holds the composable lambdas that the navigation graph
// uses for the VIP, PK, milestone, self talk, coach and AI chat screens.
object ComposableSingletonsGoLiteApp {
    internal val vipScreenLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { VipScreen() }

    internal val vipPromotionLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { VipPromotionScreen() }

    internal val pkRulesLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { PkRulesScreen() }

    internal val createPkLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { CreatePkScreen() }

    internal val joinPkLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { JoinPkScreen() }

    /**
     * Decodes and parses the room, owner and mode arguments. Any mode string other than the two
     * preview names, or a missing one, falls back to VIEW_ONLY.
     */
    internal val pkDetailLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { it ->
            val pkRoomJson = it.arguments?.getString("pkRoom") ?: ""
            val modeStr = it.arguments?.getString("mode") ?: "VIEW_ONLY"

            val ownerUserInfoJson2 = it.arguments?.getString("ownerUserInfo") ?: ""

            val room = JSON.parseObject(
                decodeParams(pkRoomJson),
                PkRoom::class.java
            )

            val mode = when (modeStr) {
                "CREATE_PREVIEW" -> emmo.golite.app.ui.screen.pk.PkDetailMode.CREATE_PREVIEW
                "JOIN_PREVIEW" -> emmo.golite.app.ui.screen.pk.PkDetailMode.JOIN_PREVIEW
                else -> emmo.golite.app.ui.screen.pk.PkDetailMode.VIEW_ONLY
            }

            // 解析其他用户信息
            val otherUser = if (ownerUserInfoJson2.isNotEmpty()) {
                // A malformed owner payload yields null here instead of an exception, so the
                // screen falls back to the current user.
                try {
                    JSON.parseObject(decodeParams(ownerUserInfoJson2), User::class.java)
                } catch (e: Exception) {
                    null
                }
            } else {
                // An absent or empty owner argument also means the current user is shown.
                null
            }

            // 没有其他用户信息时使用当前用户
            val user = otherUser ?: F.user

            PkDetailScreen(
                room!!,
                mode,
                user
            )
        }

    internal val selfTalkLambda1: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { SelfTalkScreen() }

    internal val milestoneLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { MilestoneScreen() }

    internal val pkRankLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { PkRankScreen() }

    internal val pkHistoryLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { PkHistoryScreen() }

    /**
     * Without a fromHistory argument the screen opens as not from history.
     */
    internal val pkInProgressLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { it ->
            val fromHistory = it.arguments?.getBoolean("fromHistory") ?: false
            val itemStr = decodeParams(it.arguments?.getString("item"))
            val historyItem = if (itemStr.isNotEmpty()) {
                // Parsed only when the decoded item is non-empty; otherwise historyItem stays
                // null.
                JSON.parseObject(
                    itemStr,
                    PkHistoryItem::class.java
                )
            } else {
                null
            }
            PkInProgressScreen(fromHistory = fromHistory, historyItem = historyItem)
        }

    /**
     * The readOnly argument defaults to false; a missing pkRoomId is decoded from an empty string.
     */
    internal val pkTalkLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { it ->
            val pkRoomIdEnc = it.arguments?.getString("pkRoomId") ?: ""
            val pkRoomId = decodeParams(pkRoomIdEnc)
            val showAll = it.arguments?.getBoolean("readOnly") ?: false
            PkTalkScreen(pkRoomId = pkRoomId, readOnly = showAll)
        }

    /**
     * Renders the same SelfTalkScreen as selfTalkLambda1, so both routes show one screen.
     */
    internal val selfTalkLambda2: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { SelfTalkScreen() }

    /**
     * Without isFromChatHome the coach screen opens as not from chat home.
     */
    internal val selectCoachLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        {
            val isFromChatHome = it.arguments?.getBoolean("isFromChatHome") ?: false
            SelectCoachScreen(isFromChatHome = isFromChatHome)
        }

    /**
     * dataRange must match an enum name exactly, case included; a missing or unknown name opens
     * with DAY.
     */
    internal val aiChatDetailLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        {
            val roomUuid = decodeParams(it.arguments?.getString("roomUuid"))
            val title = decodeParams(it.arguments?.getString("title"))
            val range = decodeParams(it.arguments?.getString("dataRange"))
            val dataRange = DataRange.entries.find { dr -> dr.name == range } ?: DataRange.DAY
            AIChatDetailScreen(roomUuid, title, dataRange)
        }

    /**
     * The uuid is passed through undecoded and may be null when the argument is absent.
     */
    internal val milestoneEditLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { MilestoneEditScreen(uuid = it.arguments?.getString("uuid")) }
}
