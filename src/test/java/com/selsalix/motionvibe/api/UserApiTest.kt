/*
 * Each test calls User's companion and member methods against the test server through
 * app.loginService or app.appService. It then checks two things: the server's answer, and what
 * User.get reads back from the member stored in the app. login() stores a member first, so
 * updates, lists and log out run as that member. await blocks on each call, and a refused call
 * shows up as the exception whose message the signup test compares.
 */
package com.selsalix.motionvibe.api

import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.selsalix.motionvibe.AppTest
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.api.model.logOut
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** User's calls through the app's Retrofit services against the API server stand-in. */
class UserApiTest : AppTest() {

    @Test
    fun loginStoresTheMemberAndAWrongPasswordStoresNothing() {
        // A refused login must leave no member behind, so get answers null straight after it.
        await(User.login(app.loginService, app, "jsmith", "wrong"))
        assertNull(User.get(app))
        val user = login()
        assertEquals(1001, user.appUserId)
        assertEquals("Jane Smith", user.fullName)
        User.clear(app)
        assertNull(User.get(app))
        // An answer that names the password: the stored member keeps none.
        Gson().fromJson("""{"AppUserID":1001,"Password":"workout123"}""", User::class.java).save(app)
        // The test reads the raw preference string under "user", not a reloaded User, so a
        // password dropped only when reading back would still fail here.
        assertFalse("workout123" in PreferenceManager.getDefaultSharedPreferences(app).getString("user", "")!!)
    }

    @Test
    fun loginBarcodeStoresTheMemberOfThatBarcode() {
        // The server matches "000000" to no member, so nothing is stored; "100200" is the barcode
        // of mlopez.
        await(User.loginBarcode(app.loginService, app, "000000"))
        assertNull(User.get(app))
        await(User.loginBarcode(app.loginService, app, "100200"))
        assertEquals("mlopez", User.get(app)!!.userName)
    }

    @Test
    fun signupChecksBarcodeAndLastName() {
        // The lowercase "taylor" still matches, and the answer carries the server's spelling
        // "Taylor". A wrong last name and an unknown barcode fail with different string resources.
        assertEquals("Taylor", await(User.signup(app.loginService, app, "100500", "taylor")).lastName)
        val wrongName = runCatching { await(User.signup(app.loginService, app, "100500", "Smith")) }
        assertEquals(app.getString(R.string.error_lastNameDoesNotMatch), wrongName.exceptionOrNull()?.message)
        val unknown = runCatching { await(User.signup(app.loginService, app, "999999", "Taylor")) }
        assertEquals(app.getString(R.string.error_somethingWentWrong), unknown.exceptionOrNull()?.message)
    }

    @Test
    fun updateInfoChangesTheMemberOnTheServer() {
        val user = login()
        val answer = await(user.updateInfo(app.appService, newFirstName = "Janet"))
        assertTrue(answer.first().Value.startsWith("Success"))
        // The new first name is read back twice: from the server by id, and from the stored
        // member, which updateInfo must also rewrite.
        assertEquals("Janet", await(User.getAppUserInfo(app.appService, user.appUserId, app)).firstName)
        assertEquals("Janet", User.get(app)!!.firstName)
    }

    @Test
    fun updateFavoriteClubAnswersTheNewHomeClubAndStoresTheMember() {
        val user = login()
        // The answer is the new club itself, 103. The stored member's favorite id then drives
        // getFavoriteOrganization's lookup on the server.
        val club = await(user.updateFavoriteClub(app.appService, 103, app, user.appUserId))
        assertEquals(103, club.organizationID)
        assertEquals(103, User.get(app)!!.favoriteOrganizationID)
        assertEquals("Lakeside Wellness Club", await(User.get(app)!!.getFavoriteOrganization(app.appService)).organizationName)
    }

    @Test
    fun memberIdAndImageUpdatesReachTheServer() {
        val user = login()
        await(user.updateMemberId(app.appService, user.appUserId, "100199", 89))
        assertEquals("100199", await(user.getUserInfoByAppUserId(app.appService, user.appUserId, 89)).memberId)
        await(user.updateUserImage(app.appService, user.appUserId, "/9j/4AAQ", "1001.jpg"))
        // The file name is read through the raw service, not a User method, to see what the server
        // kept.
        assertEquals("1001.jpg", await(app.appService.getUserInfoByAppUserId(user.appUserId)).profileFileName)
    }

    @Test
    fun listsOfTheMember() {
        val user = login()
        // The member belongs to club 102 alone, yet the club list holds 3 entries, and at least
        // one schedule entry is registered.
        assertEquals(listOf(102), await(user.getOrganizationsByMember(app.appService, user.appUserId)).map { it.organizationID })
        assertEquals(3, await(user.getOrganizationsAsClubs(app.appService)).size)
        assertTrue(await(user.getScheduleList(app.appService)).any { it.isRegistered })
    }

    @Test
    fun registerCreatesAMemberThatCanLogIn() {
        val answer = await(app.loginService.register(firstName = "Ann", lastName = "Lee", userName = "alee",
            password = "password9", memberId = "100900", email = "ann.lee@example.com"))
        assertTrue(answer.first().Value.startsWith("Success"))
        assertEquals("Ann", login("alee", "password9").firstName)
    }

    @Test
    fun logOutEndsTheSession() {
        val user = login()
        assertTrue(await(user.logOut(app.appService, app)).first().Value.startsWith("Success"))
    }
}
