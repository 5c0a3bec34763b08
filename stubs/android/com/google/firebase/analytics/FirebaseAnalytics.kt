// Stand-in for Firebase Analytics, a cloud service that can't be had here: it writes the events
// and user properties to Logcat.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        Log.i("Analytics", "$name ${params?.keySet()?.associateWith { params.get(it) }}")
    }

    fun setUserProperty(name: String, value: String?) {
        Log.i("Analytics", "$name = $value")
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
