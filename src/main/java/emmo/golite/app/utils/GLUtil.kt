/*
 * Small app-wide helpers: tap feedback that can be turned off through an MMKV setting, and the
 * install channel read with Walle.
 */
package emmo.golite.app.utils

import android.content.Context

import com.meituan.android.walle.WalleChannelReader
import com.tencent.mmkv.MMKV

import emmo.golite.app.F
import emmo.golite.base.utils.VibrateHelp

object GLUtil {

  fun vibratorAndSound() {
    vibratorAndSound(F.app)
  }

  fun vibratorAndSound(context: Context) {
    val mmkv = MMKV.defaultMMKV()
    // The setting defaults to on when the key has never been written.
    val isOpen = mmkv.decodeBool("is_open_touch_feedback", true)
    if (isOpen) {
      VibrateHelp.vSimple(context, 38)
    }
  }

  val channel: String
    get() {
    val channel = WalleChannelReader.getChannel(F.app,"app")
    // A null channel from the reader becomes an empty string.
    return channel ?: ""
    }

}
