/*
 * Exercises the club info sheet and the locations list inside a started MainActivity, on a 1000dp
 * tall screen. start logs in, stores the home club fetched from the server, and builds the
 * activity. openSheet shows a sheet for a club fetched by id and waits until its hours have
 * loaded. Tests check both the views and server state read back with await; waitUntil runs the
 * main looper so that network replies reach the views.
 */
package com.selsalix.motionvibe

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.fragment.FindMoreLocationsFragment
import com.selsalix.motionvibe.ui.fragment.LocationInfoRedesignFragment
import com.selsalix.motionvibe.utils.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.util.Calendar

/** The club sheet and the locations list, opened from MainActivity as its screens open them. */
@Config(qualifiers = "h1000dp")
class ClubsTest : AppTest() {

    /** The member logged in, the home club known (as the home screen stores it), and the app started. */
    private fun start(): MainActivity {
        // The home club is stored before the activity is built, so the sheet for club 101 shows it
        // as home.
        login()
        app.observedPreferences.homeClub = await(app.appService.getOrganization(101))
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun MainActivity.openSheet(clubId: Int): View {
        // getInstance takes the organization object, so the club is fetched from the server first.
        val sheet = LocationInfoRedesignFragment.getInstance(await(app.appService.getOrganization(clubId)))
        sheet.show(supportFragmentManager, null)
        // The sheet counts as ready only when the hours list has rows and the progress bar is
        // gone; either alone could leave the sheet half loaded.
        waitUntil { sheet.view?.let { it.hours().childCount > 0 && it.findViewById<View>(R.id.locationInfoPb)!!.visibility == View.GONE } == true }
        return sheet.requireView()
    }

    private fun View.hours() = findViewById<RecyclerView>(R.id.locationInfoHoursRecyclerRedesign)!!

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun View.makeHomeClub(clubId: Int) {
        findViewById<View>(R.id.makeHomeClubBtn)!!.performClick()
        // Waits for the stored home club to change, which happens only after the server update.
        waitUntil { app.observedPreferences.homeClub?.organizationID == clubId }
    }

    @Test
    fun sheetShowsTheClubAndItsHoursPerDay() {
        val activity = start()
        val sheet = activity.openSheet(101)
        assertEquals("Riverside Athletic Club", sheet.text(R.id.locationInfoClubTitle))
        assertEquals("Springfield, IL 62701", sheet.text(R.id.locationInfoCityStateZip))
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.isHomeClubText)!!.visibility)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.makeHomeClubBtn)!!.visibility)

        val days = listOf(R.id.sundayRedesign, R.id.mondayRedesign, R.id.tuesdayRedesign, R.id.wednesdayRedesign,
            R.id.thursdayRedesign, R.id.fridayRedesign, R.id.saturdayRedesign)
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and days starts at Sunday.
        // Wednesday, for example, is 4, which gives index 3.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        assertTrue(sheet.findViewById<RadioButton>(days[today])!!.isChecked)
        // Hours by index from Sunday: 0 is Sunday, 1 to 4 are Monday to Thursday, 5 is Friday and
        // 6 is Saturday.
        val club = listOf("7:00 AM - 7:00 PM") + List(4) { "5:00 AM - 10:00 PM" } + listOf("5:00 AM - 9:00 PM", "6:00 AM - 8:00 PM")
        val pool = listOf("Closed") + List(4) { "6:00 AM - 9:00 PM" } + listOf("6:00 AM - 8:00 PM", "8:00 AM - 6:00 PM")
        // Each row is read as its name, a space, then its hours, as in "Pool Closed".
        val rows = { sheet.hours().children.map { it.text(R.id.clubHoursInfoName) + " " + it.text(R.id.clubHoursInfoHours) }.toList() }
        val hoursOf = { day: Int -> listOf("Club ${club[day]}", "Pool ${pool[day]}") }
        // Today is selected when the sheet opens, so today's hours show first.
        waitUntil { rows() == hoursOf(today) }
        for (day in days.indices) {
            sheet.findViewById<RadioButton>(days[day])!!.performClick()
            waitUntil { rows() == hoursOf(day) }
            // Only the selected day has a background tint; every other day has none.
            assertEquals(listOf(days[day]), days.filter { sheet.findViewById<RadioButton>(it)!!.backgroundTintList != null })
        }

        sheet.findViewById<View>(R.id.locationInfoCallButtonRedesign)!!.performClick()
        // Call dials the club's phone number through a tel: intent.
        assertEquals("tel:(217) 555-0101", shadowOf(activity).nextStartedActivity.dataString)
        sheet.findViewById<View>(R.id.locationInfoDirectionsButtonRedesign)!!.performClick()
        // Directions opens a geo: intent that starts with the club's coordinates.
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.startsWith("geo:39.799,-89.644"))
    }

    @Test
    fun aFailedHoursRequestShowsTheDaysAgain() {
        val activity = start()
        val sheet = LocationInfoRedesignFragment.getInstance(await(app.appService.getOrganization(101)))
        // The server is stopped after the club is fetched but before the sheet asks for its hours,
        // so the hours request fails.
        server.stop()
        sheet.show(activity.supportFragmentManager, null)
        waitUntil { sheet.view?.findViewById<View>(R.id.locationInfoPb)?.visibility == View.GONE }
        // After the failure the progress bar hides and the day buttons stay visible.
        assertEquals(View.VISIBLE, sheet.requireView().findViewById<View>(R.id.locationInfoDaysGroupRedesign)!!.visibility)
    }

    @Test
    fun makeHomeClubChangesTheMemberOnTheServerAndTheHomeClub() {
        // Club 103 is not the home club, so its sheet shows the make-home button.
        val sheet = start().openSheet(103)
        sheet.makeHomeClub(103)
        val popup = sheet.findViewById<View>(R.id.clubUpdatedPopup)!!
        waitUntil { popup.visibility == View.VISIBLE }
        assertEquals("Lakeside Wellness Club", popup.text(R.id.updatedHomeClubName))
        assertEquals("Chatham, IL 62629", popup.text(R.id.updatedHomeClubAddress2))
        // The change is on the server and in the local user, and the button hides once 103 is
        // home.
        assertEquals(103, await(app.appService.getUserInfoByAppUserId(1001)).favoriteOrganizationID)
        assertEquals(103, User.get(app)!!.favoriteOrganizationID)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.makeHomeClubBtn)!!.visibility)
        popup.findViewById<View>(R.id.updatedHomeClubOkButton)!!.performClick()
        assertEquals(View.GONE, popup.visibility)
    }

    @Test
    fun makeHomeClubLogsInAgainOnceWithTheStoredCredentials() {
        val activity = start()
        // These are the credentials the retry logs in with.
        UserPreferences(app).apply { loginUsername = "jsmith"; loginPassword = "workout123" }
        // The account is gone from the server: the update fails, and again after logging in again.
        await(app.appService.deleteAccount(1001))
        activity.openSheet(103).findViewById<View>(R.id.makeHomeClubBtn)!!.performClick()
        // The failure shows only in the log under the MotionVibe tag, and the home club stays 101.
        waitUntil { ShadowLog.getLogsForTag("MotionVibe").any { it.msg == "changeHomeClub club failed" } }
        assertEquals(101, app.observedPreferences.homeClub?.organizationID)
        // The sheet is usable again.
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<LocationInfoRedesignFragment>().last().requireView()
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.mainProgressBar)!!.visibility)
        assertTrue(sheet.findViewById<View>(R.id.makeHomeClubBtn)!!.isEnabled)

        // Signed up again with the same credentials, the member has a new id: the stored one fails,
        // logging in again stores the new one, and the update is done with it.
        await(app.loginService.register(firstName = "Jane", lastName = "Smith", userName = "jsmith",
            password = "workout123", memberId = "100100", email = "jsmith@example.com"))
        // A new sheet: the stored id 1001 fails, so the app logs in again, stores the new id and
        // updates the club with it.
        activity.openSheet(103).makeHomeClub(103)
        val user = User.get(app)!!
        assertNotEquals(1001, user.appUserId)
        assertEquals(103, await(app.appService.getUserInfoByAppUserId(user.appUserId)).favoriteOrganizationID)
    }

    @Test
    fun listShowsTheClubsAndKeepsFavoritesOnTheServer() {
        val activity = start()
        val list = FindMoreLocationsFragment()
        // The list is opened directly by the test, not through a menu.
        activity.navigateToOld(list)
        val rows = { list.view?.findViewById<RecyclerView>(R.id.findMoreLocationsRecycler)?.children?.toList().orEmpty() }
        // The test server has three clubs, shown in this order.
        waitUntil { rows().size == 3 }
        assertEquals(listOf("Riverside Athletic Club", "Downtown Fitness Center", "Lakeside Wellness Club"),
            rows().map { it.text(R.id.locationInfoCityTitle) })
        val badge = { row: Int -> rows()[row].findViewById<View>(R.id.locationInfoHomeClub)!!.visibility }
        // The heart is identified by the drawable resource its background was created from.
        val heart = { row: Int -> shadowOf(rows()[row].findViewById<View>(R.id.heart)!!.background).createdFromResId }
        // Organization ids the server keeps as favorites for member 1001.
        val favorites = { await(User.get(app)!!.getOrganizationsByMember(app.appService, 1001)).map { it.organizationID } }
        // Only the home club row, 101, shows the badge; club 102 is already a favorite.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), (0..2).map(badge))
        assertEquals(R.drawable.filled_heart, heart(1))

        // Tapping the empty heart of 103 adds it, so the favorites become 102 and 103.
        rows()[2].findViewById<View>(R.id.heart)!!.performClick()
        waitUntil { heart(2) == R.drawable.filled_heart }
        assertEquals(listOf(102, 103), favorites())
        // Tapping the filled heart of 102 removes it, leaving only 103.
        rows()[1].findViewById<View>(R.id.heart)!!.performClick()
        waitUntil { heart(1) == R.drawable.empty_heart }
        assertEquals(listOf(103), favorites())

        rows()[2].findViewById<View>(R.id.moreInfoButton)!!.performClick()
        waitUntil { activity.supportFragmentManager.fragments.any { it is LocationInfoRedesignFragment && it.view != null } }
        val sheet = activity.supportFragmentManager.fragments.first { it is LocationInfoRedesignFragment }.requireView()
        assertEquals("Lakeside Wellness Club", sheet.text(R.id.locationInfoClubTitle))
        // Making 103 home from its sheet moves the badge in the list from the first row to the
        // third, and the former home row shows its heart.
        sheet.makeHomeClub(103)
        waitUntil { badge(2) == View.VISIBLE }
        assertEquals(View.GONE, badge(0))
        assertEquals(View.VISIBLE, rows()[0].findViewById<View>(R.id.heart)!!.visibility)
    }
}
