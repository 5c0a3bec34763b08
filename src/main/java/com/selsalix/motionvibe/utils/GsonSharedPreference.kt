/*
 * Keeps one object of type T as JSON text in SharedPreferences. Each read parses the stored string
 * again, so every getValue returns a new object.
 */
package com.selsalix.motionvibe.utils

import android.content.SharedPreferences
import com.google.gson.Gson

/** A value kept as JSON under [key]; null removes it. */
class GsonSharedPreference<T>(
    private val preferences: SharedPreferences,
    private val key: String,
    private val type: Class<T>
) {
    fun setValue(value: T?) {
        if (value == null) preferences.edit().remove(key).apply()
        else preferences.edit().putString(key, Gson().toJson(value)).apply()
    }

    fun getValue(): T? = preferences.getString(key, null)?.let { Gson().fromJson(it, type) }
}
