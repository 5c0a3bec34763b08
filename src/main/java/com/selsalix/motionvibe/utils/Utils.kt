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

/** This many dp in pixels (the same as [px]; one file each, as both are getPx(int) on the JVM). */
fun Int.getPx(): Float = px
