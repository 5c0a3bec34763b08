/*
 * Wraps one FirebaseAnalytics instance. trackEvent logs a screen_view event whose screen_name and
 * screen_class are the enum constants' names. The other two methods set user properties that
 * Firebase attaches to later events, and passing null as the home club clears that property.
 */
package com.selsalix.motionvibe.firebase

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** The screens the member opens and who the member is, for the club's analytics. */
class Analytics(context: Context) {

    enum class ScreenName {
        ABOUT_US, MY_ACCOUNT, CLUB_INFO, CLUB_CHANGED, MY_DASH, SIGNUP_PASSWORD_SETUP, SIGNUP_SELECT_CLUB
    }

    /** Main app or login flow. */
    enum class ScreenClass { MA, LA }

    /**
     * Pairs a screen with its flow; for example, MY_DASH with MA logs screen_name MY_DASH and
     * screen_class MA.
     */
    class AnalyticsEvent(val screenName: ScreenName, val screenClass: ScreenClass)

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    fun trackEvent(event: AnalyticsEvent) {
        firebaseAnalytics.logEvent("screen_view", Bundle().apply {
            putString("screen_name", event.screenName.name)
            putString("screen_class", event.screenClass.name)
        })
    }

    fun trackUserProperty(homeClub: String?) {
        firebaseAnalytics.setUserProperty("home_club", homeClub)
    }

    fun trackUserMemberId(memberId: String, appUserId: String) {
        firebaseAnalytics.setUserProperty("member_id", memberId)
        firebaseAnalytics.setUserProperty("app_user_id", appUserId)
    }
}
