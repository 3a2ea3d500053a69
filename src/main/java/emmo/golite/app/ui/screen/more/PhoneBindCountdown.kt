/*
 * Decrements a Compose state once per second until it is no longer positive.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

suspend fun runPhoneBindCountdown(countdown: MutableState<Int>) {
    while (countdown.value > 0) {
        delay(1000)  // 每秒减少 1
        countdown.value -= 1
    }
}
