/*
 * Date helpers: a time-of-day bucket for the current hour, and comparisons of today against
 * MM/dd/yyyy day strings parsed in the US locale.
 */
package com.selsalix.motionvibe.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

enum class TimeOfDay { Morning, Afternoon, Evening }

fun getTimeOfDay(): TimeOfDay {
    val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    return when {
        // Hours 0–11 are morning, 12–16 afternoon and 17–23 evening, so 16:59 counts as afternoon.
        hour < 12 -> TimeOfDay.Morning
        hour < 17 -> TimeOfDay.Afternoon
        else -> TimeOfDay.Evening
    }
}

fun getCurrentDateTime(): Date = Calendar.getInstance().time

/**
 * Text that doesn't parse as MM/dd/yyyy throws.
 */
private fun parseDay(date: String): Date = SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(date)!!

/** Whether today lies from [start] to [end], both days included ("MM/dd/yyyy"). */
fun isCurrentDateInBetween(start: String, end: String): Boolean {
    val now = getCurrentDateTime()
    // Using midnight after the end day makes the end inclusive. For end 03/10 the bound is 03/11
    // 00:00, so 03/10 at 23:59 still counts.
    val endOfEnd = Calendar.getInstance().apply { time = parseDay(end); add(Calendar.DATE, 1) }.time
    return !now.before(parseDay(start)) && now.before(endOfEnd)
}

/** Whether [date] ("MM/dd/yyyy") is a day before today. */
fun isDateBeforeToday(date: String): Boolean {
    // Today at midnight, so a date equal to today is not before it.
    val today = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    return parseDay(date).before(today.time)
}
