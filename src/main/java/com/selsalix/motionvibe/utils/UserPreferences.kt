/*
 * Keeps the login username, password and token flag as plain entries in the default shared
 * preferences, the same store ObservedPreferences uses. Each property reads or writes that store
 * directly, and writing null removes the entry.
 */
package com.selsalix.motionvibe.utils

import android.content.Context
import androidx.preference.PreferenceManager

/** The credentials kept for logging in again. */
class UserPreferences(context: Context) {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    var loginUsername: String?
        get() = preferences.getString("loginUsername", null)
        set(value) = preferences.edit().putString("loginUsername", value).apply()

    var loginPassword: String?
        get() = preferences.getString("loginPassword", null)
        set(value) = preferences.edit().putString("loginPassword", value).apply()

    /**
     * Reads false when the flag was never set.
     */
    var isUsingToken: Boolean
        get() = preferences.getBoolean("isUsingToken", false)
        set(value) = preferences.edit().putBoolean("isUsingToken", value).apply()
}
