package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

/** The server's answer to an update: Value starts with "Success" when it was done. */
data class IdValueResponse(
    @SerializedName("ID") val ID: Int,
    @SerializedName("Value") val Value: String
)
