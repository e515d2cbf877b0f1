package app.memorial

import android.os.Build
import cn.hutool.core.date.DateTime
import com.fenlavo.suki.lunar.LunarDate
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 纪念日工具类
 */
object DateUtil {
  /**
   * Returns the next occurrence of the month and day in targetDateString ("yyyy/MM/dd"), in the
   * same format. Today counts as the next occurrence: for 2020/05/20, today 2024/05/20 gives
   * 2024/05/20, while today 2024/05/21 gives 2025/05/20. A 29 February falls on the 28th in
   * non-leap years.
   */
  fun getNextAnniversaryDate(targetDateString: String): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // 使用 java.time API (Android 8.0+)
      val formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd")
      val originalDate = LocalDate.parse(targetDateString, formatter)
      val currentDate = LocalDate.now()
      val thisYearAnniversary = originalDate.withYear(currentDate.year)
      // isAfter is strict, so an anniversary that falls today stays in this year.
      val nextAnniversary = if (currentDate.isAfter(thisYearAnniversary)) {
        originalDate.withYear(currentDate.year + 1)
      } else {
        LocalDate.of(currentDate.year, thisYearAnniversary.month, thisYearAnniversary.dayOfMonth)
      }
      nextAnniversary.format(formatter)
    } else {
      // 使用传统Calendar API (Android 7.1及以下)
      val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
      val originalDate = sdf.parse(targetDateString)
      val currentDate = Calendar.getInstance()
      currentDate.time = Date()
      val thisYearAnniversary = Calendar.getInstance()
      // Date.month and the Calendar month are both zero-based, so the month passes through
      // unchanged.
      thisYearAnniversary.set(currentDate.get(Calendar.YEAR), originalDate?.month ?: 0,
        originalDate?.date ?: 0)
      val nextAnniversary = Calendar.getInstance()
      val targetYear = if (currentDate.after(thisYearAnniversary)) {
        currentDate.get(Calendar.YEAR) + 1
      } else {
        currentDate.get(Calendar.YEAR)
      }
      nextAnniversary.set(targetYear, originalDate?.month ?: 0, originalDate?.date ?: 0)
      sdf.format(nextAnniversary.time)
    }
  }

  /**
   * Absolute number of whole days between the date and today, whichever one is later. For
   * 2024/03/01 with today 2024/03/10, the result is 9.
   */
  fun getDaysBetween(dateString: String): Long {
    val currentDate = Date()
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd")
      val targetDate = LocalDate.parse(dateString, formatter)
      val start = if (targetDate.isAfter(LocalDate.now())) LocalDate.now() else targetDate
      val end = if (targetDate.isAfter(LocalDate.now())) targetDate else LocalDate.now()
      ChronoUnit.DAYS.between(start, end)
    } else {
      val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
      // Today is taken at midnight, as the parsed date is, so the gap is a whole number of days.
      val today = sdf.parse(sdf.format(currentDate)) ?: currentDate
      val targetDate = sdf.parse(dateString) ?: today
      val start = if (targetDate.after(today)) today else targetDate
      val end = if (targetDate.after(today)) targetDate else today
      TimeUnit.DAYS.convert(end.time - start.time, TimeUnit.MILLISECONDS)
    }
  }

  /**
   * Turns "yyyy-MM-dd" into the yearly label: "2023-05-20" becomes "每年05/20" (with isLunar, the
   * lunar month and day). Returns an empty string when the input cannot be parsed.
   */
  fun formatAnnualMonthDay(inputDate: String, isLunar: Boolean = false): String {
    if (isLunar) {
      return lunarDate(inputDate)?.let { String.format(Locale.ROOT, "每年%02d/%02d", it.month, it.day) } ?: ""
    }
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      try {
        val inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        val localDate = LocalDate.parse(inputDate, inputFormatter)
        val outputFormatter = DateTimeFormatter.ofPattern("每年MM/dd")
        localDate.format(outputFormatter)
      } catch (e: Exception) {
        ""
      }
    } else {
      try {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val date = inputFormat.parse(inputDate)
        val outputFormat = SimpleDateFormat("每年MM/dd", Locale.getDefault())
        if (date != null) outputFormat.format(date) else ""
      } catch (e: ParseException) {
        ""
      }
    }
  }

  /**
   * Converts "yyyy-MM-dd" to the "yyyy/MM/dd" form the other helpers take: "2023-05-20" becomes
   * "2023/05/20". Returns an empty string on a parse failure.
   */
  fun normalizeDate(inputDate: String): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      try {
        val inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        val date = LocalDate.parse(inputDate, inputFormatter)
        date.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"))
      } catch (e: Exception) {
        ""
      }
    } else {
      try {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val date: Date? = inputFormat.parse(inputDate)
        val outputFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        date?.let { outputFormat.format(it) } ?: ""
      } catch (e: ParseException) {
        ""
      }
    }
  }

  /**
   * Input and output are "yyyy/MM/dd": 2024/03/01 becomes 2024/02/29. On the older path, an
   * unparseable input comes back unchanged.
   */
  fun getPreviousDay(date: String): String {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd")
      return LocalDate.parse(date, formatter).minusDays(1).format(formatter)
    } else {
      try {
        val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        val currentDate = sdf.parse(date)
        val calendar = Calendar.getInstance()
        calendar.time = currentDate
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        sdf.applyPattern("yyyy/MM/dd")
        return sdf.format(calendar.time)
      } catch (e: ParseException) {
        return date
      }
    }
  }

  /**
   * The one-off label, "yyyy-MM-dd" as "yyyy/MM/dd" like normalizeDate; with isLunar, the lunar
   * year, month and day. Returns an empty string when the input cannot be parsed.
   */
  fun formatDate(inputDate: String, isLunar: Boolean = false): String {
    if (isLunar) {
      return lunarDate(inputDate)?.let { String.format(Locale.ROOT, "%d/%02d/%02d", it.year, it.month, it.day) } ?: ""
    }
    return normalizeDate(inputDate)
  }

  /**
   * Input and output are "yyyy/MM/dd": 2024/02/28 becomes 2024/02/29.
   */
  fun nextDay(date: String): String {
    val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
    val calendar = Calendar.getInstance()
    calendar.time = sdf.parse(date) ?: return date
    calendar.add(Calendar.DAY_OF_MONTH, 1)
    return sdf.format(calendar.time)
  }

  /**
   * "2025-05-20" becomes "5月20日"; an empty string when the input cannot be parsed.
   */
  fun toChineseMonthDay(inputDate: String?): String {
    return try {
      val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(inputDate ?: "") ?: return ""
      SimpleDateFormat("M月d日", Locale.getDefault()).format(date)
    } catch (e: ParseException) {
      ""
    }
  }

  private fun lunarDate(inputDate: String): LunarDate? {
    return try {
      val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(inputDate) ?: return null
      LunarDate.from(DateTime(date))
    } catch (e: ParseException) {
      null
    }
  }
}
