/*
 * Wraps the orhanobut Logger behind short static calls. initLog must run first so that an adapter
 * is registered before any of the other methods forward messages.
 */
package emmo.golite.app.utils

import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

object L {
  fun initLog() {
    //配置log
    val formatStrategy = PrettyFormatStrategy.newBuilder()
      .showThreadInfo(false) // 是否显示线程信息，true显示，false不显示
      .methodCount(2) // 要显示的方法行数
      .methodOffset(5) // 方法偏移量
      .tag("charge-android")
      .build()

    // isLoggable returns false for every priority and tag, so messages sent through this adapter
    // are not printed.
    Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
      override fun isLoggable(priority: Int, tag: String?): Boolean {
        return false
      }
    })
  }

  fun d(any: Any) {
    Logger.d(any)
  }

  fun d(tag: String, any: Any) {
    // Logger.t sets the tag for the next log call only.
    Logger.t(tag).d(any)
  }

  fun e(str: String) {
    Logger.e(str)
  }

  fun e(tag: String, str: String) {
    Logger.t(tag).e(str)
  }

  fun json(json: String) {
    Logger.json(json)
  }
}
