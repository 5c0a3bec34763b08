/*
 * A balance with its expiry date; both may be null.
 */
package com.selsalix.motionvibe.api.model

data class FFCBucksData(
    val ffcBucks: Int?,
    val ffcBucksExpireDate: String?
)
