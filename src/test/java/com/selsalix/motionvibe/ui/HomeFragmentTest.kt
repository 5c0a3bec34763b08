/*
 * Drives MainActivity's home list as a logged-in member, on a screen tall enough for the rows to
 * bind. After each tap it checks three things: the intent the activity started, the server's state
 * read back through app.appService, and the bound header or row. start builds the activity and
 * hooks the content view so that each MotionvibeSnackbarView title lands in confirmations. It then
 * waits for the header and at least one more item. The extension helpers find the header, its
 * tiles and the row of an event id. Flavor.flavor and the stored member are global, so tests set
 * them before start.
 */
package com.selsalix.motionvibe.ui

import android.Manifest
import android.content.ContentUris
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.selsalix.motionvibe.AppTest
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Images
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.adapter.FeaturedLinkDisplayableItem
import com.selsalix.motionvibe.ui.adapter.ScheduleDisplayableItem
import com.selsalix.motionvibe.ui.adapter.SubNavItemDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.fragment.FindMoreLocationsFragment
import com.selsalix.motionvibe.ui.fragment.HomeFragment
import com.selsalix.motionvibe.ui.fragment.LocationInfoRedesignFragment
import com.selsalix.motionvibe.utils.timeDifferenceInMillis
import com.selsalix.motionvibe.views.MotionvibeSnackbarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** The home list, the class actions and the check-in card, as the member uses them. */
@Config(qualifiers = "h4000dp")
class HomeFragmentTest : AppTest() {

    /** The titles of the confirmations shown; a later animation may end one before it is looked at. */
    private val confirmations = mutableListOf<String>()

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Titles are read at the moment a view joins the content frame, and views(child) also
        // reaches snackbar views nested inside what was added.
        activity.findViewById<ViewGroup>(android.R.id.content).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                views(child).filterIsInstance<MotionvibeSnackbarView>().forEach { confirmations += it.title.text.toString() }
            }
            override fun onChildViewRemoved(parent: View, child: View) {}
        })
        // More than one item means something besides the header has arrived; the header must also
        // be bound at position 0 before the tests read it.
        waitUntil { activity.items().size > 1 && activity.header() != null }
        return activity
    }

    private fun MainActivity.recycler() = findViewById<RecyclerView>(R.id.homeRecycler)!!

    /**
     * The adapter's current items in list order, which the helpers below search by type and by
     * event id.
     */
    private fun MainActivity.items() = (recycler().adapter as DelegateAdapter).toList()

    private fun MainActivity.header() = recycler().findViewHolderForAdapterPosition(0)?.itemView

    private fun MainActivity.tiles() =
        (header()!!.findViewById<RecyclerView>(R.id.subNavRecyclerView).adapter as DelegateAdapter).toList()
            .map { (it as SubNavItemDisplayableItem).item.title }

    private fun MainActivity.tile(title: String): View {
        waitUntil { views(header()!!).any { it is TextView && it.text == title } }
        // The tile is the parent of its title text, and that parent is what gets the click.
        return views(header()!!).first { it is TextView && it.text == title }.parent as View
    }

    private fun MainActivity.row(eventId: Int): View {
        val position = items().indexOfFirst { it is ScheduleDisplayableItem && it.eventID == eventId }
        // An item index can exist before its row is laid out, so the wait lasts until the
        // RecyclerView has a view holder at that position.
        waitUntil { recycler().findViewHolderForAdapterPosition(position) != null }
        return recycler().findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun MainActivity.rowItem(eventId: Int) =
        items().filterIsInstance<ScheduleDisplayableItem>().first { it.eventID == eventId }

    private fun MainActivity.opened() = shadowOf(this).nextStartedActivity

    private fun confirmation(title: String) = waitUntil { title in confirmations }

    /**
     * Reads the class from the server's schedule for member 1001, so the checks see the server's
     * state rather than the row's.
     */
    private fun serverClass(eventId: Int) = await(app.appService.getScheduleList(1001)).first { it.eventID == eventId }

    @Test
    fun homeShowsTheMembersClubTilesAndClassesAndOpensTheirLinks() {
        login()
        val activity = start()
        val header = activity.header()!!
        assertEquals("Jane", header.findViewById<TextView>(R.id.homeHeaderUsername).text)
        assertEquals("Riverside Athletic Club", header.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationTitle).text)
        // Today's hours come from the server's week for club 101, picked by Calendar's day of
        // week. The header may fill them in later, hence the wait.
        val today = await(app.appService.getOrganizationHoursAllDays(101))[0].hoursOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
        waitUntil { header.findViewById<TextView>(R.id.homeClubHours)?.text == today }
        assertEquals(101, app.observedPreferences.homeClub?.organizationID)
        assertEquals(Images.fakeImages.map { it.title }, activity.tiles())
        assertEquals(setOf(5001, 5002, 5003, 5004, 5005, 5006),
            activity.items().filterIsInstance<ScheduleDisplayableItem>().map { it.eventID }.toSet())

        // Tiles that share a link open it with their own department / department type.
        activity.tile("Cycle").performClick()
        assertEquals("https://booking.example/MobileClassesnew.aspx?n=89&c=101&a=1001&d=0&dt=181", activity.opened().dataString)
        activity.tile("Group Studio").performClick()
        assertEquals("https://booking.example/MobileClassesnew.aspx?n=89&c=101&a=1001&d=1", activity.opened().dataString)
        val featured = activity.items().indexOfFirst { it is FeaturedLinkDisplayableItem }
        // The featured link's button sits in its own list item, found at the position of the first
        // FeaturedLinkDisplayableItem.
        activity.recycler().findViewHolderForAdapterPosition(featured)!!.itemView.findViewById<Button>(R.id.featuredLinkButton).performClick()
        assertEquals("https://booking.example/FindPros.aspx?n=89&msp=1&a=1001&c=101", activity.opened().dataString)
        activity.row(5001).performClick()
        assertEquals("https://booking.example/MobileClassDetails.aspx?n=89&e=5001&a=1001", activity.opened().dataString)

        val webView = header.findViewById<WebView>(R.id.subNavWebView)
        val indicator = header.findViewById<View>(R.id.subNavIndicator)
        // The indicator's offset under the club menu tab is kept, to show that it moves right for
        // Vibe and comes back to exactly the same value.
        val clubMenuIndicator = indicator.translationX
        header.findViewById<Button>(R.id.subNavVibe).performClick()
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(View.GONE, header.findViewById<View>(R.id.subNavRecyclerView).visibility)
        assertEquals(Links.vibe(), shadowOf(webView).lastLoadedUrl)
        assertTrue(indicator.translationX > clubMenuIndicator)
        header.findViewById<Button>(R.id.subNavClubMenu).performClick()
        assertEquals(View.GONE, webView.visibility)
        assertEquals(clubMenuIndicator, indicator.translationX)
    }

    @Test
    fun moreInfoFindMoreAndANewHomeClub() {
        val user = login()
        val activity = start()
        // More info opens LocationInfoRedesignFragment inside HomeFragment's child fragment
        // manager. The location card, tapped later, opens FindMoreLocationsFragment at the
        // activity level.
        val home = activity.supportFragmentManager.fragments.first { it is HomeFragment }
        activity.header()!!.findViewById<View>(R.id.homeUpdatedHeaderCardLocationMoreInfoImage).performClick()
        waitUntil { home.childFragmentManager.fragments.any { it is LocationInfoRedesignFragment } }

        // The new home club is set on the server first, then changeTheme gets the returned club.
        // The header title and observedPreferences must both follow it to 102.
        val club = await(user.updateFavoriteClub(app.appService, 102, app, user.appUserId))
        activity.changeTheme(club)
        waitUntil { activity.header()?.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationTitle)?.text == "Downtown Fitness Center" }
        assertEquals(102, app.observedPreferences.homeClub?.organizationID)

        activity.header()!!.findViewById<View>(R.id.homeUpdatedHeaderLocationCard).performClick()
        waitUntil { activity.supportFragmentManager.fragments.any { it is FindMoreLocationsFragment } }
    }

    /** Calendar events on the device: one, with [title]. */
    private class CalendarEvent(private val id: Int, private val title: String) : BaseCursor() {
        /**
         * The cursor starts before the first row. The first moveToNext sets position 0 and answers
         * true, and the second sets 1 and answers false, so a query sees exactly one event. Every
         * getInt answers id; getString answers title for column 1 and "1" for any other column.
         */
        private var position = -1
        override fun moveToNext() = ++position == 0
        override fun getInt(column: Int) = id
        override fun getLong(column: Int) = 0L
        override fun getString(column: Int) = if (column == 1) title else "1"
        override fun close() {}
    }

    @Test
    fun registerAndUnregisterReachTheServerTheRowAndTheCalendar() {
        // Both calendar permissions are granted before home starts, ahead of the calendar insert
        // and delete that this test checks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        login()
        val activity = start()
        activity.row(5001).findViewById<Button>(R.id.scheduleRegisterBtn).performClick()
        confirmation(app.getString(R.string.schedule_registered))
        assertTrue(serverClass(5001).isRegistered)
        waitUntil { activity.row(5001).findViewById<Button>(R.id.scheduleUnregisterBtn).visibility == View.VISIBLE }
        // Registering starts a calendar insert intent titled with the class name. Its end minus
        // its begin must be 3,600,000 ms, and the 12:30 PM to 01:30 PM check shows that
        // timeDifferenceInMillis gives that same hour across noon.
        val event = activity.opened()
        assertEquals(Intent.ACTION_INSERT, event.action)
        assertEquals("Sunrise Yoga", event.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals(60 * 60_000L,
            event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(60 * 60_000L, "12:30 PM".timeDifferenceInMillis("01:30 PM"))

        // Any calendar query now answers event 7, titled "Sunrise Yoga", so unregistering must
        // delete exactly the Events URI ending in 7.
        shadowOf(app.contentResolver).setCursor(CalendarEvent(7, "Sunrise Yoga"))
        activity.row(5001).findViewById<Button>(R.id.scheduleUnregisterBtn).performClick()
        confirmation(app.getString(R.string.schedule_unregistered))
        assertFalse(serverClass(5001).isRegistered)
        waitUntil { activity.row(5001).findViewById<Button>(R.id.scheduleRegisterBtn).visibility == View.VISIBLE }
        assertEquals(listOf(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, 7)),
            shadowOf(app.contentResolver).deletedUris)
        // Each action rebinds the other rows; they still name each of their instructors once.
        for ((eventId, names) in mapOf(5002 to listOf("Marco Diaz"), 5003 to listOf("Lena Park", "Chris Young")))
            // Matching views by the fitnessProName id counts every copy, so a name added again on
            // rebind would appear twice in the list.
            assertEquals(names,
                views(activity.row(eventId)).filter { it.id == R.id.fitnessProName }.map { (it as TextView).text.toString() })
    }

    @Test
    fun favoriteCheckInAndAFullClass() {
        login()
        val activity = start()
        // Class 5001 starts as a favorite, so this first tap removes it, and both the server and
        // the list item must say so.
        activity.row(5001).findViewById<LottieAnimationView>(R.id.lottieAnim).performClick()
        confirmation(app.getString(R.string.schedule_favoriteRemoved))
        assertFalse(serverClass(5001).isFavorite)
        assertFalse(activity.rowItem(5001).isFavorite)
        // The Favorite payload plays the heart; a plain bind leaves it still.
        waitUntil { activity.row(5001).findViewById<LottieAnimationView>(R.id.lottieAnim).let { it.isAnimating || it.progress > 0f } }
        // The rebound row taps as a row of the new state.
        activity.row(5001).findViewById<LottieAnimationView>(R.id.lottieAnim).performClick()
        confirmation(app.getString(R.string.schedule_favoriteAdded))
        assertTrue(serverClass(5001).isFavorite)

        // Checking in to 5003 changes the server, the list item and, through it, the header's
        // yearly count.
        activity.row(5003).findViewById<Button>(R.id.scheduleCheckInBtn).performClick()
        confirmation(app.getString(R.string.schedule_checkedIn))
        assertTrue(serverClass(5003).hasCheckedIn)
        assertTrue(activity.rowItem(5003).hasCheckedIn)
        // The header's badge counts the new check-in.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // The badge names the current calendar year, so the expected text is built from Calendar
        // at run time.
        waitUntil { activity.header()!!.findViewById<TextView>(R.id.homeHeader100ClubTitle).text == "2 check-ins in $year" }

        activity.row(5002).findViewById<Button>(R.id.scheduleRegisterBtn).performClick()
        confirmation(app.getString(R.string.schedule_waitlisted))
        // Registering for the full class 5002 waitlists the member second in line instead of
        // booking. The row then shows place "2" through schedule_waitlist_place.
        assertEquals(2, serverClass(5002).waitlistPlace)
        waitUntil {
            activity.row(5002).findViewById<TextView>(R.id.waitlistNumber).text == app.getString(R.string.schedule_waitlist_place, "2")
        }
    }

    @Test
    fun aRecycledClassRowShowsOnlyTheStateOfItsNewClass() {
        // tchen holds a spot in yesterday's class and didn't check in.
        login("tchen", "liftheavy7")
        // The row item is kept from tchen's session, so it can be bound later while Jane is logged
        // in.
        val missed = start().rowItem(5006)
        login()
        val activity = start()
        // One row view, inflated without a parent, is bound to several items in turn, as a
        // recycled view would be. Each assert checks a view that the latest class must not show,
        // whatever the earlier binds left visible.
        val row = LayoutInflater.from(activity).inflate(R.layout.item_schedule, null)
        fun shown(id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE
        activity.rowItem(5003).bind(row)
        activity.rowItem(5004).bind(row)
        assertFalse(shown(R.id.scheduleCheckInBtn))
        activity.rowItem(5002).bind(row)
        activity.rowItem(5001).bind(row)
        assertFalse(shown(R.id.scheduleTagLine))
        missed.bind(row)
        assertFalse(shown(R.id.scheduleRegisterBtn))
    }

    @Test
    fun checkInCardShowsTheBarcodeAndSavesANewMemberId() {
        login()
        val activity = start()
        activity.header()!!.findViewById<Button>(R.id.homeHeaderCheckInNew).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog's views may not exist straight away, so the test waits for the name before
        // reading anything.
        waitUntil { dialog.findViewById<TextView>(R.id.checkinName) != null }
        assertEquals("Jane Smith", dialog.findViewById<TextView>(R.id.checkinName).text)
        assertEquals("100100", dialog.findViewById<TextView>(R.id.barcodeText).text)
        val image = dialog.findViewById<ImageView>(R.id.barcodeImage)
        // The first barcode bitmap is kept so bitmaps can be compared by identity: a new id must
        // give a new bitmap instance.
        val first = (image.drawable as BitmapDrawable).bitmap

        // Opens the manage form, enters the id and saves it, then waits until the stored member
        // carries that id.
        fun save(memberId: String) {
            dialog.findViewById<Button>(R.id.checkinManage).performClick()
            dialog.findViewById<EditText>(R.id.barcodeInput).setText(memberId)
            dialog.findViewById<Button>(R.id.barcodeSave).performClick()
            waitUntil { User.get(app)?.memberId == memberId }
        }
        save("100777")
        assertEquals("100777", await(app.appService.getUserInfoByAppUserId(1001)).memberId)
        val second = (image.drawable as BitmapDrawable).bitmap
        assertNotSame(first, second)

        // CODE_39 can't encode this id: the old barcode stays.
        save("1007ü")
        // The text shows the id uppercased as "1007Ü", while the image keeps the same bitmap
        // instance it had after "100777".
        assertEquals("1007Ü", dialog.findViewById<TextView>(R.id.barcodeText).text)
        assertSame(second, (image.drawable as BitmapDrawable).bitmap)

        // An id another member holds: the server refuses it and says why.
        dialog.findViewById<Button>(R.id.checkinManage).performClick()
        dialog.findViewById<EditText>(R.id.barcodeInput).setText("100200")
        dialog.findViewById<Button>(R.id.barcodeSave).performClick()
        // The refusal arrives as a toast carrying the server's message, and the stored member
        // keeps "1007ü" in the lowercase form saved before.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Error: the member id 100200 belongs to another member", ShadowToast.getTextOfLatestToast())
        assertEquals("1007ü", User.get(app)?.memberId)
    }

    /** Stores the seed member with [memberType] and opens home as [flavor]. */
    private fun homeAs(flavor: String, memberType: String): MainActivity {
        // Flavor.flavor is global, so it is set before the member is stored and home is built.
        Flavor.flavor = flavor
        // The stored member goes through Gson's JSON tree, so MemberType can be added under its
        // JSON name and read back into a User.
        val member = Gson().toJsonTree(User.get(app)).asJsonObject.apply { addProperty("MemberType", memberType) }
        Gson().fromJson(member, User::class.java).save(app)
        return start()
    }

    @Test
    fun clubMenuTilesFollowTheFlavorAndTheMemberType() {
        login()
        // Headwaters shows a Prospect only Group Studio, and mayfair shows a VirtualOnly member no
        // tiles at all. The tiles for fitnessformula and healthtrax come from their Images lists.
        assertEquals(listOf("Group Studio"), homeAs(Flavor.headwaters, "Prospect").tiles())
        assertEquals(Images.fitnessFormulaTileForTesting.map { it.title }, homeAs(Flavor.fitnessformula, "Individual").tiles())
        assertEquals(emptyList<String>(), homeAs(Flavor.mayfair, "VirtualOnly").tiles())

        val healthtrax = homeAs(Flavor.healthtrax, "Individual")
        assertEquals(Images.healthtraxImages.map { it.title }, healthtrax.tiles())
        // A department joins a link that has none; a tile without one keeps the link's own.
        healthtrax.tile("Group Fitness").performClick()
        assertEquals("https://booking.example/MobileClassesnew.aspx?n=89&c=101&a=1001&d=1", healthtrax.opened().dataString)
        healthtrax.tile("Aquatics").performClick()
        assertEquals("https://booking.example/MobileClassesnew.aspx?n=89&c=101&a=1001&d=3", healthtrax.opened().dataString)
    }
}
