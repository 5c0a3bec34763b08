package com.selsalix.motionvibe.utils

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity

object LocationUtils {
    /** Opens a map with the way to the place at [lat], [lng], named by its address. */
    fun showDirections(
        activity: FragmentActivity,
        lat: Double,
        lng: Double,
        address1: String?,
        city: String?,
        zipcode: String?
    ) {
        val address = listOfNotNull(address1, city, zipcode).joinToString(" ")
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:$lat,$lng?q=" + Uri.encode(address))))
    }
}
