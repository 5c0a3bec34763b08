package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

/** A class of the member's schedule; dates are epoch milliseconds. */
data class ScheduleItem(
    @SerializedName("EventID") val eventID: Int,
    @SerializedName("ScheduleID") val scheduleID: Int,
    @SerializedName("ScheduleDate") val scheduleDate: Long,
    @SerializedName("StartTime") val startTime: String,
    @SerializedName("Duration") val duration: String,
    @SerializedName("IsFavorite") val isFavorite: Boolean,
    @SerializedName("ActivityName") val activityName: String,
    @SerializedName("ActivityLocation") val activityLocation: String,
    @SerializedName("InstructorsNames") val instructorsNames: List<String>,
    @SerializedName("InstructorsPics") val instructorsPics: List<String>,
    @SerializedName("RegistrationOpens") val registrationOpens: Long,
    @SerializedName("IsRegistrationOpen") val isRegistrationOpen: Boolean,
    @SerializedName("IsRegistered") val isRegistered: Boolean,
    @SerializedName("IsCheckinOpen") val isCheckinOpen: Boolean,
    @SerializedName("HasCheckedIn") val hasCheckedIn: Boolean,
    @SerializedName("IsHighDemand") val isHighDemand: Boolean,
    @SerializedName("EmptySpots") val emptySpots: Int,
    @SerializedName("WaitlistPlace") val waitlistPlace: Int,
    @SerializedName("NotRegisteredWaitlistPlace") val notRegisteredWaitlistPlace: Int,
    @SerializedName("TagLine") val tagLine: String?,
    @SerializedName("BookingLink") val bookingLink: String?
)
