package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName
import java.util.Calendar

/** One kind of a club's hours (the club itself, the pool, ...) for every day of the week. */
data class ClubHoursAll(
    @SerializedName("HoursName") val hoursName: String?,
    @SerializedName("Sunday") val sunday: String?,
    @SerializedName("Monday") val monday: String?,
    @SerializedName("Tuesday") val tuesday: String?,
    @SerializedName("Wednesday") val wednesday: String?,
    @SerializedName("Thursday") val thursday: String?,
    @SerializedName("Friday") val friday: String?,
    @SerializedName("Saturday") val saturday: String?
) {
    /** The hours of [day], a [Calendar.DAY_OF_WEEK] (1 = Sunday … 7 = Saturday). */
    fun hoursOf(day: Int): String? = when (day) {
        Calendar.SUNDAY -> sunday
        Calendar.MONDAY -> monday
        Calendar.TUESDAY -> tuesday
        Calendar.WEDNESDAY -> wednesday
        Calendar.THURSDAY -> thursday
        Calendar.FRIDAY -> friday
        Calendar.SATURDAY -> saturday
        else -> null
    }
}
