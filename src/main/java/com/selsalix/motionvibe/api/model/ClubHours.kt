package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

/** One kind of a club's hours on one day, such as "5:00 AM - 10:00 PM"; ":00" marks a closed day. */
data class ClubHours(
    @SerializedName("Hours") val hours: String?,
    @SerializedName("HoursSecondary") val hoursSecondary: String?,
    @SerializedName("HoursName") val hoursName: String?
)
