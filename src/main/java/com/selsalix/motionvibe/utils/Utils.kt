package com.selsalix.motionvibe.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object Utils {
    /** Opens the dialer with [phoneNumber]. */
    fun callNumber(phoneNumber: String, context: Context) {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber")))
    }
}
