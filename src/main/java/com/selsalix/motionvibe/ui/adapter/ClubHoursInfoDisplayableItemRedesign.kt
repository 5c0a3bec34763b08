package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.TextView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.ClubHoursAll
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The club's own hours come first (Main); the others (pool, ...) follow. */
enum class ClubHoursAllTypeRedesign { Main, Other }

/**
 * One kind of a club's hours on [day] (a [Calendar.DAY_OF_WEEK]). The Main hours of today call
 * [isOpenedNow] when the current time lies inside them.
 */
class ClubHoursInfoDisplayableItemRedesign(
    val clubHoursAll: ClubHoursAll,
    val day: Int,
    val type: ClubHoursAllTypeRedesign,
    private val isOpenedNow: () -> Unit
) : DiffUtilDisplayableItem {

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean =
        other is ClubHoursInfoDisplayableItemRedesign && other.clubHoursAll.hoursName == clubHoursAll.hoursName

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean =
        other is ClubHoursInfoDisplayableItemRedesign && other.clubHoursAll == clubHoursAll &&
                other.day == day && other.type == type

    override fun bind(view: View) {
        val hours = clubHoursAll.hoursOf(day)
        view.findViewById<TextView>(R.id.clubHoursInfoName).text = clubHoursAll.hoursName
        // A value starting with ":00" is shown as "Closed", as on the home screen.
        view.findViewById<TextView>(R.id.clubHoursInfoHours).text =
            if (hours?.startsWith(":00") == true) "Closed" else hours

        if (type == ClubHoursAllTypeRedesign.Main && hours != null &&
            day == Calendar.getInstance().get(Calendar.DAY_OF_WEEK) && isNowBetween(hours)
        ) {
            isOpenedNow()
        }
    }

    /** [hours] reads like "5:00 AM - 10:00 PM"; an end at or before the start is on the next day. */
    private fun isNowBetween(hours: String): Boolean {
        val parts = hours.split("-").map { it.trim() }
        if (parts.size != 2) return false
        val format = SimpleDateFormat("h:mm a", Locale.US)
        return try {
            val start = minutesOfDay(Calendar.getInstance().apply { time = format.parse(parts[0])!! })
            val end = minutesOfDay(Calendar.getInstance().apply { time = format.parse(parts[1])!! })
            val now = minutesOfDay(Calendar.getInstance())
            if (end > start) now in start until end else now >= start || now < end
        } catch (e: ParseException) {
            false
        }
    }

    private fun minutesOfDay(calendar: Calendar): Int =
        calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)

    override fun getViewType(): ViewType = ViewType.CLUB_HOURS_INFO_REDESIGN
}
