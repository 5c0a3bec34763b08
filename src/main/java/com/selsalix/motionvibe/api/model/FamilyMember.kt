package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

/** A member whose check-in barcode the app shows: the user or one of the family. */
data class FamilyMember(
    @SerializedName("MemberID") val memberId: String?,
    @SerializedName("FirstName") val firstName: String?,
    @SerializedName("LastName") val lastName: String?,
    @SerializedName("AppUserType") val appUserType: String?
)
