package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

/** One row of a member's billing history; the date is "MM/dd/yyyy". */
data class BillingHistoryItem(
    @SerializedName("ID") val id: Int,
    @SerializedName("Date") val date: String?,
    @SerializedName("Description") val description: String?,
    @SerializedName("Amount") val amount: Double
)
