/*
 * A club as Gson decodes it from the organization endpoints. Latitude and Longitude are non-null
 * Doubles, so a missing value decodes as 0.0, while a missing CheckinCount stays null.
 */
package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

data class Organization(
    @SerializedName("OrganizationID") val organizationID: Int,
    @SerializedName("OrganizationName") val organizationName: String?,
    @SerializedName("Address1") val address1: String?,
    @SerializedName("Address2") val address2: String?,
    @SerializedName("City") val city: String?,
    @SerializedName("State") val state: String?,
    @SerializedName("Zipcode") val zipcode: String?,
    @SerializedName("Phone") val phone: String?,
    @SerializedName("HoursName") val hoursName: String?,
    @SerializedName("Latitude") val latitude: Double,
    @SerializedName("Longitude") val longitude: Double,
    @SerializedName("CheckinCount") val checkinCount: Int?
)
