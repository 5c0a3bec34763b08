/*
 * Holds the app-wide services, each built lazily on first use. One Retrofit instance from
 * ApiClient backs both API interfaces, so they share its base URL and thread handling. AppModule
 * hands these same instances to Hilt.
 */
package com.selsalix.motionvibe

import android.app.Application
import com.selsalix.motionvibe.api.ApiClient
import com.selsalix.motionvibe.api.AppService
import com.selsalix.motionvibe.api.LoginService
import com.selsalix.motionvibe.firebase.Analytics
import com.selsalix.motionvibe.utils.ObservedPreferences
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class App : Hilt_App() {

    private val retrofit by lazy { ApiClient.create() }

    val loginService: LoginService by lazy { retrofit.create(LoginService::class.java) }

    val appService: AppService by lazy { retrofit.create(AppService::class.java) }

    val observedPreferences: ObservedPreferences by lazy { ObservedPreferences(this) }

    val analytics: Analytics by lazy { Analytics(this) }
}
