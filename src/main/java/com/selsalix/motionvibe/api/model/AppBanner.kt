/*
 * Gson reads a banner's subject and text; either may be absent and decode as null.
 */
package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

data class AppBanner(
    @SerializedName("BannerSubject") val bannerSubject: String?,
    @SerializedName("BannerText") val bannerText: String?
)
