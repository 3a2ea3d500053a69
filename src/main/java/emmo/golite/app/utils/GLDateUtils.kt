/*
 * Formats epoch-millisecond timestamps into short, locale-aware date and time labels, choosing
 * Chinese wording when the locale language is "zh" and pattern-based formatting otherwise. The
 * functions are independent and keep no state between calls. formatTimestamp uses a fixed UTC+8
 * offset, while the relative, dotted and half-day formatters use the device's default zone, so the
 * same instant can land on different days depending on which one is called.
 */
package emmo.golite.app.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import emmo.golite.app.R
import emmo.golite.app.expand.loadStringRes
import emmo.golite.base.extensions.isToday
import emmo.golite.base.extensions.toMills
import emmo.golite.base.extensions.toYmdCN

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

object GLDateUtils {



  /**
   * 智能日期格式化方法
   *
   * @param timestamp 时间戳（毫秒）
   * @param locale 区域设置，默认为系统默认
   * @param isShowToday 为 true 时，当天的日期显示为 today 字符串资源
   * @return 格式化后的日期字符串
   *
   * 格式化规则（按东八区计算）：
   * 1. 当年：
   *    中文：月日 星期（如"1月23日 周一"）
   *    英文：缩写英文月份+日期+星期（如"Jan 23, Mon"）
   *
   * 2. 跨年：
   *    中文：年月日（如"2025年1月23日"）
   *    英文：缩写英文月份+日期+年份（如"Jan 23, 2025"）
   */
  fun formatTimestamp(
    timestamp: Long,
    locale: Locale = Locale.getDefault(),
    isShowToday:Boolean = false
  ): String {
    // The offset is fixed at +8 hours and does not follow the device zone, so "this year" and
    // "today" are judged by UTC+8 clock time.
    val zoneOffset = ZoneOffset.ofHours(8)
// 1. 将毫秒时间戳转换为 LocalDateTime，并指定东八区 ZoneOffset
    val messageDateTime = LocalDateTime.ofEpochSecond(timestamp / 1000, 0, zoneOffset)

// 2. 获取当前日期时间，并指定相同的 ZoneOffset
    val currentDateTime = LocalDateTime.now(zoneOffset)

    // Only the language code is checked, so any Chinese region counts as Chinese and every other
    // language gets the pattern path.
    val isChinese = locale.language == "zh"


    // 计算日期部分
    val datePart = when {
      // 当年消息
      messageDateTime.year == currentDateTime.year -> {
        // The today check compares month and day only inside the same-year branch, so a message
        // from a past year is never labelled today.
        if (isShowToday && messageDateTime.month == currentDateTime.month && messageDateTime.dayOfMonth == currentDateTime.dayOfMonth) {
          loadStringRes(R.string.today)
        }else{
          if (isChinese) {
            // 中文格式：月日 周X
            val dayOfWeek = messageDateTime.dayOfWeek.getDisplayName(TextStyle.SHORT, locale)
            "${messageDateTime.monthValue}月${messageDateTime.dayOfMonth}日 $dayOfWeek"
          } else {
            // 英文格式：缩写英文月份+日期
            val formatter = DateTimeFormatter.ofPattern("MMM d, E", locale)
            // The pattern gives the abbreviated month, the unpadded day and the short weekday, for
            // example "Jan 23, Mon" in an English locale.
            messageDateTime.format(formatter)
          }
        }
      }
      // 跨年消息
      else -> {
        // Messages from any other year, earlier or later, drop the weekday and add the year, for
        // example "Jan 23, 2025" or "2025年1月23日".
        if (isChinese) {
          // 中文格式：年月日
          "${messageDateTime.year}年${messageDateTime.monthValue}月${messageDateTime.dayOfMonth}日"
        } else {
          // 英文格式：缩写英文月份+日期+年份
          val formatter = DateTimeFormatter.ofPattern("MMM d, yyyy", locale)
          messageDateTime.format(formatter)
        }
      }
    }

    return datePart
  }


  /**
   * Builds "<day label> HH:mm" in the device zone. When fixNearDay is true, the day before, the
   * same day and the day after today become Yesterday/Today/Tomorrow (昨天/今天/明天 for "zh"), for
   * example "Yesterday 14:05". Other days, or every day when fixNearDay is false, use month and
   * day with no year.
   */
  fun formatTimestampRelative(
    timestampMillis: Long,
    locale: Locale = Locale.getDefault(),
    fixNearDay: Boolean = true,
  ): String {
    val zoneId = ZoneId.systemDefault()

    // 将毫秒转换为 LocalDate 和 LocalTime
    val messageDate = Instant.ofEpochMilli(timestampMillis)
      .atZone(zoneId)
      .toLocalDate()

    val today = LocalDate.now(zoneId)

    // The time uses the 24-hour clock with zero padding, so 9:05 in the evening shows as "21:05"
    // in every locale.
    val timeFormatter = DateTimeFormatter.ofPattern("HH:mm", locale)
    val timePart = Instant.ofEpochMilli(timestampMillis)
      .atZone(zoneId)
      .format(timeFormatter)

    val datePart = if (fixNearDay) {
      when {
        messageDate < today -> {
          if (messageDate == today.minusDays(1)) {
            if (locale.language == "zh") "昨天" else "Yesterday"
          } else {
            formatLocalDate(messageDate, locale)
          }
        }
        messageDate == today -> if (locale.language == "zh") "今天" else "Today"
        messageDate > today -> {
          if (messageDate == today.plusDays(1)) {
            if (locale.language == "zh") "明天" else "Tomorrow"
          } else {
            formatLocalDate(messageDate, locale)
          }
        }
        else -> formatLocalDate(messageDate, locale)
      }
    } else {
      formatLocalDate(messageDate, locale)
    }

    return "$datePart $timePart"
  }


  /**
   * Leaves out the year, so the same month and day in different years give the same text.
   */
  private fun formatLocalDate(date: LocalDate, locale: Locale): String {
    return if (locale.language == "zh") {
      "${date.monthValue}月${date.dayOfMonth}日"
    } else {
      val formatter = DateTimeFormatter.ofPattern("MMM d", locale)
      date.format(formatter)
    }
  }

  fun formatTimestampI18n(timestampMs: Long, locale: Locale = Locale.getDefault()): String {
    val zone = ZoneId.systemDefault()
    val dateTime =
      Instant.ofEpochMilli(timestampMs).atZone(zone).toLocalDateTime()

    // The dotted pattern is the same for every locale and zero-pads month and day, for example
    // "03.07 09:15"; the locale affects only how digits are printed.
    val formatter = DateTimeFormatter.ofPattern("MM.dd HH:mm", locale)
    return dateTime.format(formatter)
  }

  fun formatHalfDayTime(timestampMs: Long, locale: Locale = Locale.getDefault()): String {
    val instant = Instant.ofEpochMilli(timestampMs.toMills())
    // The "a" field puts the AM/PM marker before the unpadded 12-hour hour, for example "PM 3:07"
    // in an English locale.
    val formatter = DateTimeFormatter.ofPattern("a h:mm", locale)
    // Always use ZoneId.systemDefault() for local time display
    return instant.atZone(ZoneId.systemDefault())
      .format(formatter)
  }


  /**
   * 判断是否为英文环境
   */
  private fun isEnglish(locale: Locale): Boolean {
    return locale.language == "en"
  }

  /**
   * stringResource can only be called inside composition, so this function must be called from a
   * composable.
   */
  @Composable
  fun ymdCn(timestamp: Long): String {
    val timeText = when {
      timestamp.isToday() -> stringResource(R.string.today)
      else -> timestamp.toYmdCN()
    }
    return timeText
  }

}
