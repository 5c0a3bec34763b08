/*
 * A club as the OrganizationClubList endpoint sends it. Unlike Organization, its coordinates
 * arrive as strings and must be parsed before use, and any missing string field decodes as null.
 */
package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

data class ClubDetailed(
    @SerializedName("Address1") val address1: String?,
    @SerializedName("Address2") val address2: String?,
    @SerializedName("City") val city: String?,
    @SerializedName("Hours") val hours: String?,
    @SerializedName("Latitude") val latitude: String?,
    @SerializedName("Longitude") val longitude: String?,
    @SerializedName("OrganizationID") val organizationID: Int,
    @SerializedName("OrganizationName") val organizationName: String?,
    @SerializedName("Phone") val phone: String?,
    @SerializedName("State") val state: String?,
    @SerializedName("Zipcode") val zipcode: String?
)
