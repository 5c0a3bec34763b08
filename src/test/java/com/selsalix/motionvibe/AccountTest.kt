/*
 * Drives MainActivity under Robolectric through the Account tab and the screens it opens, for
 * several flavors. Each test logs in, builds the activity with openAccount, finds the fragment now
 * in mainContainer with screen, and then acts on that fragment's views. Lists are measured and
 * laid out by hand in rows so their children exist before titles are read or tapped. Popup menus
 * are reached through the window manager's root views. Assertions check both the UI and server
 * state read back with await, so steps that depend on network replies first run the main looper
 * through waitUntil.
 */
package com.selsalix.motionvibe

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.selsalix.motionvibe.api.model.FFCBucksData
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.api.model.logOut
import com.selsalix.motionvibe.databinding.FragmentAccountInfoNativeBinding
import com.selsalix.motionvibe.databinding.FragmentBillingHistoryBinding
import com.selsalix.motionvibe.ui.fragment.AboutUsFragment
import com.selsalix.motionvibe.ui.fragment.AccountFragment
import com.selsalix.motionvibe.ui.fragment.AccountInfoFragment
import com.selsalix.motionvibe.ui.fragment.FindMoreLocationsFragment
import com.selsalix.motionvibe.ui.fragment.MyDashFragment
import com.selsalix.motionvibe.ui.fragment.account.DeleteAccountFragment
import com.selsalix.motionvibe.ui.fragment.account.NativeBillingFragment
import com.selsalix.motionvibe.utils.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The Account tab and the screens it opens, as a member uses them. */
class AccountTest : AppTest() {

    /**
     * Set by openAccount; screen, startedActivity and the tests read it, so they must run after
     * openAccount. Each openAccount call replaces it with a newly built activity.
     */
    private lateinit var activity: MainActivity

    /** Logs in, starts the app and opens the Account tab of [flavor]. */
    private fun openAccount(flavor: String = Flavor.main): View {
        // Set before login and before the activity is built, so the activity starts in this
        // flavor; AppTest.stopServer restores BuildConfig.FLAVOR after each test.
        Flavor.flavor = flavor
        // Logs in as the seed member before the activity exists, so the stored user is already
        // there when MainActivity starts.
        login()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selects the Account item as a tap would. The screen it opens depends on the flavor:
        // fitnessformula opens MyDashFragment.
        activity.findViewById<BottomNavigationView>(R.id.mainBottomNavigation)!!.selectedItemId = R.id.navAccount
        // screen<Fragment> accepts any fragment, so the caller gets the flavor's own account
        // screen without naming its type.
        return screen<Fragment>()
    }

    /** The view of the shown [T] screen, once it is there. */
    private inline fun <reified T : Fragment> screen(): View {
        // Runs the main looper until mainContainer holds a T whose view has been created. If it
        // holds another fragment, or a T without a view, the loop keeps waiting, and waitUntil
        // throws after 10 seconds.
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.mainContainer).let { it is T && it.view != null } }
        // Looks the fragment up again, since the wait lambda only yields a Boolean.
        return activity.supportFragmentManager.findFragmentById(R.id.mainContainer)!!.requireView()
    }

    /** The list's rows, laid out on a screen tall enough for all of them. */
    private fun rows(list: RecyclerView): List<View> {
        // Measuring and laying out by hand makes the RecyclerView create and bind its rows right
        // away. Only rows that fit in the 3000-pixel height become children.
        list.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(3000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 3000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Titles in child order, top to bottom; tests compare whole lists, so order and count both
     * matter.
     */
    private fun linkTitles(view: View) =
        rows(view.findViewById(R.id.account_recyclerView)!!).map { it.findViewById<TextView>(R.id.accountLinkTitle)!!.text.toString() }

    /**
     * Clicks the first row whose title equals title; first throws NoSuchElementException when none
     * matches, which fails the test.
     */
    private fun tapLink(view: View, title: String) =
        rows(view.findViewById(R.id.account_recyclerView)!!).first { it.findViewById<TextView>(R.id.accountLinkTitle)!!.text == title }.performClick()

    /**
     * Runs the toolbar menu item with this id as if it had been chosen, without opening the
     * overflow; returns whether the menu handled it.
     */
    private fun menu(view: View, itemId: Int) =
        view.findViewById<Toolbar>(R.id.toolbarFragmentToolbar)!!.menu.performIdentifierAction(itemId, 0)

    /** Taps the item [title] of the popup menu shown last. */
    private fun tapPopupItem(title: String) {
        // A popup menu lives in its own window outside the activity's view tree, so the list of
        // root views is read from the hidden WindowManagerGlobal by reflection.
        val windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val roots = windows.javaClass.getMethod("getWindowViews").invoke(windows) as List<View>
        // The last root is taken as the newest window, the popup just shown; its first ListView
        // holds the menu items.
        val list = all(roots.last()).filterIsInstance<ListView>().first()
        // Matches on each item's toString; first throws if no item has this title.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        // Clicks by position and adapter id, so no row view is needed.
        list.performItemClick(null, position, list.adapter.getItemId(position))
    }

    /**
     * Depth-first, parent before its children; the same walk as AppTest.views.
     */
    private fun all(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Text of the TextView with this id; the !! fails the test if the view is absent.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Consumes the next recorded start, so a second call returns the start after it, or null.
     */
    private fun startedActivity(): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun accountShowsTheMemberAndTheFlavorsLinks() {
        // Expected link titles for each flavor, in display order.
        val links = mapOf(
            Flavor.main to listOf("Membership Info", "Family Access", "Account Settings"),
            Flavor.wac to listOf("Account Info", "Family Access", "Account Settings"),
            Flavor.onelifegoogle to listOf("Account Info", "Billing & Purchases", "Club Check-ins", "Reservations", "Services")
        )
        // Each pass logs in again and builds a new activity, so afterwards activity belongs to the
        // last flavor, onelifegoogle.
        links.forEach { (flavor, titles) ->
            val view = openAccount(flavor)
            assertEquals("Jane Smith", view.text(R.id.account_userFullName))
            assertEquals("jsmith", view.text(R.id.account_username))
            assertEquals("100100", view.text(R.id.account_memberBarcode))
            // The flavor is the assertion message, so a failure names the flavor whose links
            // differ.
            assertEquals(flavor, titles, linkTitles(view))
        }
        // The last flavor's account screen is an AccountFragment; if it were not, screen would
        // wait and time out.
        val view = screen<AccountFragment>()
        view.findViewById<View>(R.id.account_memberBarcode)!!.performClick()
        // Tapping the barcode opens a dialog, which must be the latest one Robolectric recorded.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        view.findViewById<View>(R.id.account_homeClub)!!.performClick()
        // Any fragment in the manager counts, not only the one in mainContainer.
        waitUntil { activity.supportFragmentManager.fragments.any { it is FindMoreLocationsFragment } }
    }

    @Test
    fun aLinkOpensItsUrlWithTheTokenFlagForATokenLogin() {
        val view = openAccount()
        tapLink(view, "Membership Info")
        // The URL expected for member 1001 and club 101.
        val link = Links.timeline(1001, 101)
        // startedActivity consumes this intent, so the next read sees only the second tap.
        val opened = startedActivity()!!
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(link, opened.dataString)
        // The same view is tapped again after the flag changes, so the flag is read at tap time.
        // With a token login, "&token=1" is appended to the same URL.
        UserPreferences(app).isUsingToken = true
        tapLink(view, "Membership Info")
        assertEquals("$link&token=1", startedActivity()!!.dataString)
    }

    @Test
    fun accountInfoShowsTheMemberAndSavesItsChanges() {
        // Only the wac list has an Account Info link.
        tapLink(openAccount(Flavor.wac), "Account Info")
        // Credentials are stored here so the test can later check that a saved password replaces
        // the stored one.
        UserPreferences(app).apply { loginUsername = "jsmith"; loginPassword = "workout123" }
        val info = FragmentAccountInfoNativeBinding.bind(screen<AccountInfoFragment>())
        assertEquals(listOf("Jane", "100100", "jsmith", "jane.smith@example.com", "(217) 555-1234"),
            listOf(info.firstNameET, info.barcodeET, info.usernameText, info.emailText, info.phoneText).map { it.text.toString() })
        // The first tap switches to edit mode and shows the password fields; later taps try to
        // save.
        info.saveEditBtn.performClick()
        assertTrue(info.passwordET.isShown)
        info.emailET.setText("jane@example.com")
        info.passwordET.text = "newpass123"
        // Both entries are 10 characters long but differ by one, so only the match rule can fail.
        info.repeatPasswordET.text = "newpass124"
        info.saveEditBtn.performClick()
        assertEquals(app.getString(R.string.signup_passwordsDontMatch), info.passwordET.error)
        // Both entries are the same 7 characters, so only the 8-character rule can fail.
        info.repeatPasswordET.text = "newpass"
        info.passwordET.text = "newpass"
        info.saveEditBtn.performClick()
        assertEquals(app.getString(R.string.signup_passwordsLength8), info.passwordET.error)
        // Neither rejected save reached the server: the email there is still the old one.
        assertEquals("jane.smith@example.com", await(app.appService.getUserInfoByAppUserId(1001)).email)

        // Equal and 10 characters long, so this save goes through and the toast confirms it.
        info.passwordET.text = "newpass123"
        info.repeatPasswordET.text = "newpass123"
        info.saveEditBtn.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.account_successfullyUpdated), ShadowToast.getTextOfLatestToast())
        assertEquals("jane@example.com", info.emailText.text.toString())
        assertEquals("jane@example.com", User.get(app)!!.email)
        assertFalse(info.passwordET.isShown)
        // The new password replaces the stored credential, and the server accepts it for login.
        assertEquals("newpass123", UserPreferences(app).loginPassword)
        assertEquals(1001, await(app.loginService.login("jsmith", "newpass123")).appUserId)

        // Back from Account Info lands on AccountFragment again.
        info.back.performClick()
        screen<AccountFragment>()
    }

    @Test
    fun aPickedProfileImageIsSavedOnTheServer() {
        // Both permissions are granted before the tap, so the tap goes straight to the chooser.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        openAccount(Flavor.onelifegoogle).findViewById<View>(R.id.account_addImage)!!.performClick()
        // The chooser is started asynchronously, so the test waits for it.
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        // Both permissions are granted, and one chooser opens.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())
        val photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // Returns the picked image as a Bitmap under the "data" extra with RESULT_OK, the reply
        // the app then uploads.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().putExtra("data", photo))
        // The success text is looked for among all views in the window.
        waitUntil { all(activity.window.decorView).any { it is TextView && it.text == app.getString(R.string.account_successfullyUpdated) } }
        // The server stores the file under the member id 1001.
        assertEquals("1001.jpg", await(app.appService.getUserInfoByAppUserId(1001)).profileFileName)
        // The local user is checked in its own wait, after the server already has the new file
        // name.
        waitUntil { User.get(app)!!.profileFileName == "1001.jpg" }
    }

    @Test
    fun deleteAccountRemovesTheMemberAndOpensLogin() {
        tapLink(openAccount(Flavor.wac), "Account Info")
        // From Account Info, cancelAccBtn opens DeleteAccountFragment.
        screen<AccountInfoFragment>().findViewById<View>(R.id.cancelAccBtn)!!.performClick()
        screen<DeleteAccountFragment>().findViewById<View>(R.id.deleteBtn)!!.performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // After deletion the app starts LoginActivity, and both the stored user and the stored
        // password are cleared.
        assertEquals(LoginActivity::class.java.name, startedActivity()!!.component?.className)
        assertNull(User.get(app))
        assertNull(UserPreferences(app).loginPassword)
        // Logging in again with the old credentials stores no user, which shows that the account
        // is gone from the server.
        await(User.login(app.loginService, app, "jsmith", "workout123"))
        assertNull(User.get(app))
    }

    @Test
    fun billingShowsTheRowsOfTheChosenRange() {
        // Only the onelifegoogle list has a Billing & Purchases link.
        tapLink(openAccount(Flavor.onelifegoogle), "Billing & Purchases")
        val billing = FragmentBillingHistoryBinding.bind(screen<NativeBillingFragment>())
        val format = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        // Epoch millis for now minus days calendar days; daysAgo(0) is now.
        val daysAgo = { days: Int -> Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -days) }.timeInMillis }
        // The end of the range defaults to today.
        assertEquals(format.format(daysAgo(0)), billing.toDateText.text.toString())
        val shown = { rows(billing.historyRV).map { it.findViewById<TextView>(R.id.billingItemDate)!!.text.toString() } }
        // History loads asynchronously; rows are read only after the loader hides.
        waitUntil { !billing.historyLoader.isShown }
        // The default range holds rows 2, 9, 32, 40 and 62 days old, newest first.
        assertEquals(listOf(2, 9, 32, 40, 62).map { format.format(daysAgo(it)) }, shown())

        // Opens the calendar for one end of the range and sets a date, then applies or cancels.
        // The loader shows only on apply, because only apply reloads the history.
        fun choose(end: View, days: Int, apply: Boolean = true) {
            end.performClick()
            assertTrue(billing.popupCalendarContainer.isShown)
            billing.billingPopupCalendar.date = daysAgo(days)
            if (!apply) {
                // Today moves the calendar back to today and updates the month title; Cancel then
                // discards the choice.
                billing.billingTodayCalendarBtn.performClick()
                // Compared as formatted dates, because the calendar's millis can differ in time of
                // day.
                assertEquals(format.format(daysAgo(0)), format.format(billing.billingPopupCalendar.date))
                assertEquals(SimpleDateFormat("MMMM yyyy").format(daysAgo(0)), billing.monthYear.text.toString())
            }
            (if (apply) billing.billingCalendarPopupApplyBtn else billing.billingCalendarPopupCancelBtn).performClick()
            assertFalse(billing.popupCalendarContainer.isShown)
            // True right after Apply, since the reload has started; false after Cancel, which
            // sends no request.
            assertEquals(apply, billing.historyLoader.isShown)
            waitUntil { !billing.historyLoader.isShown }
        }
        // The range runs from 35 to 5 days ago. It keeps rows 9 and 32 days old; 2 is after the
        // end, and 40 and 62 are before the start.
        choose(billing.fromContainer, 35)
        choose(billing.toContainer, 5)
        assertEquals(listOf(9, 32).map { format.format(daysAgo(it)) }, shown())
        choose(billing.fromContainer, 1, apply = false)
        // The cancelled choice left the start of the range at 35 days ago.
        assertEquals(format.format(daysAgo(35)), billing.fromDateText.text.toString())
        // From 20 to 10 days ago: 9 is after the end and 32 before the start, so no row remains.
        choose(billing.fromContainer, 20)
        choose(billing.toContainer, 10)
        assertEquals(emptyList<String>(), shown())
    }

    @Test
    fun aboutShowsNameAndVersionWithoutTheBottomNavigation() {
        // The About item is fired directly on the toolbar menu.
        menu(openAccount(), R.id.profileMenuAbout)
        val about = screen<AboutUsFragment>()
        assertEquals("MotionVibe", about.text(R.id.aboutAppName))
        assertEquals("Version 4.10.16", about.text(R.id.aboutVersion))
        // The splash is dark: the texts are white.
        assertEquals(Color.WHITE, about.findViewById<TextView>(R.id.aboutAppName)!!.currentTextColor)
        val bottomNavigation = activity.findViewById<View>(R.id.mainBottomNavigation)!!
        // About hides the bottom navigation; going back to Account shows it again.
        assertFalse(bottomNavigation.isShown)
        activity.onBackPressed()
        screen<AccountFragment>()
        assertTrue(bottomNavigation.isShown)
    }

    /** Logs out from the Account menu and checks that the member, credentials and bucks are gone. */
    private fun logOutFromAccount(tokenLogin: Boolean = false, serverUp: Boolean = true): User {
        val view = openAccount()
        val user = User.get(app)!!
        // The bucks count is set to 25 so the test can see logout reset it to 0.
        app.observedPreferences.ffcBucksData = FFCBucksData(25, "")
        UserPreferences(app).isUsingToken = tokenLogin
        // With the server stopped, the logout request fails, and the local logout must still
        // finish.
        if (!serverUp) server.stop()
        menu(view, R.id.profileMenuLogout)
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, startedActivity()!!.component?.className)
        assertNull(User.get(app))
        assertNull(UserPreferences(app).loginUsername)
        assertFalse(UserPreferences(app).isUsingToken)
        // The bucks data object stays, but its count is reset to 0, so the !! holds.
        assertEquals(0, app.observedPreferences.ffcBucksData!!.ffcBucks)
        // Returns the user from before logout so the caller can check that user's session on the
        // server.
        return user
    }

    @Test
    fun logoutEndsTheSessionOnTheServerOrOnlyHereForATokenLogin() {
        // A normal logout ended the session, so ending it again reports that no such session
        // exists.
        val ended = logOutFromAccount()
        assertEquals("Error: no such session", await(ended.logOut(app.appService, app)).first().Value)
        // With a token login the server session is left open, so a second logOut still succeeds.
        val kept = logOutFromAccount(tokenLogin = true)
        assertTrue(await(kept.logOut(app.appService, app)).first().Value.startsWith("Success"))
        // Checks that logout still reaches LoginActivity when the server is down.
        logOutFromAccount(serverUp = false)
    }

    @Test
    fun myDashShowsDashboardAndAccountTabsAndItsMenu() {
        // Set before the activity starts, so the Account tab can show 25 bucks.
        app.observedPreferences.ffcBucksData = FFCBucksData(25, "12/31/2030")
        // In fitnessformula, openAccount returns the MyDashFragment view.
        val dash = openAccount(Flavor.fitnessformula)
        val tabs = dash.findViewById<TabLayout>(R.id.my_dash_tab_layout)!!
        assertEquals(listOf("Dashboard", "Account"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        // Swiping is off, so pages change only when a tab is selected.
        assertFalse(dash.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.my_dash_viewpager)!!.isUserInputEnabled)
        tabs.getTabAt(1)!!.select()
        // The Account page's views appear only after its tab is selected, so the test waits until
        // the name shows.
        waitUntil { dash.findViewById<View>(R.id.account_userFullName)?.isShown == true }
        assertEquals("Jane Smith", dash.text(R.id.account_userFullName))
        assertTrue(dash.text(R.id.bucksTitle).endsWith(" 25 CLUB BUCKS"))

        // The settings button opens a popup menu, which is reached through tapPopupItem.
        dash.findViewById<View>(R.id.settings)!!.performClick()
        tapPopupItem("About")
        screen<AboutUsFragment>()
        activity.onBackPressed()
        // Stopped before logout, so logout from this menu is checked with its request failing.
        server.stop()
        screen<MyDashFragment>().findViewById<View>(R.id.settings)!!.performClick()
        tapPopupItem("Logout")
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, startedActivity()!!.component?.className)
        assertNull(User.get(app))
    }
}
