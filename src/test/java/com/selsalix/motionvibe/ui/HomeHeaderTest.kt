/*
 * Binds one HomeHeaderDisplayableItem on its own, away from the home screen's data, to check its
 * banner strip and the views each flavor hides. bindHeader logs in, builds a MainActivity, places
 * the header in a fresh RecyclerView with a DelegateAdapter in the activity's content frame, and
 * returns the bound item view. Every callback except onAppBannerClose does nothing. Flavor.flavor
 * is set before a bindHeader call so the header binds under that flavor.
 */
package com.selsalix.motionvibe.ui

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.AppTest
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.AppBanner
import com.selsalix.motionvibe.ui.adapter.HomeHeaderDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** The header's own rules that the home screen's data doesn't reach: banners and the check-in button per flavor. */
class HomeHeaderTest : AppTest() {

    /**
     * Subjects of the closed banners, in the order onAppBannerClose reported them.
     */
    private val closed = mutableListOf<String?>()

    private fun bindHeader(banners: List<AppBanner> = emptyList()): View {
        val user = login()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val header = HomeHeaderDisplayableItem(
            user = user, favoriteOrganizationID = 101, checkInCount = 0, appUserId = user.appUserId,
            onProfileClicked = {}, onCheckInClicked = {}, onLinkClicked = { _, _, _, _, _, _ -> },
            onClubMoreInfoCLicked = {}, onFindMoreLocationClicked = {}, totalCheckinCount = 0,
            appBanners = banners, onAppBannerClose = { closed += it.bannerSubject },
            transition = "", activity = activity, memberName = ""
        )
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = DelegateAdapter().also { it.updateItems(listOf(header)) }
        }
        activity.findViewById<FrameLayout>(android.R.id.content).addView(list)
        // The list binds only after layout, so the wait lasts until position 0 has a view holder.
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        return list.findViewHolderForAdapterPosition(0)!!.itemView
    }

    @Test
    fun aClosedBannerLeavesTheStripAndTheLastOneHidesIt() {
        val view = bindHeader(listOf(AppBanner("Pool closed", "Until Monday"), AppBanner("New classes", "Yoga at 7")))
        val banners = view.findViewById<RecyclerView>(R.id.appBannersRecycler)
        waitUntil { banners.findViewHolderForAdapterPosition(0) != null }
        assertEquals(2, banners.adapter!!.itemCount)
        banners.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.appBannerClose).performClick()
        // Closing removes that banner from the strip's adapter, from 2 items to 1, and the
        // remaining banner is bound again at position 0.
        waitUntil { banners.adapter!!.itemCount == 1 }
        assertEquals(listOf("Pool closed"), closed)
        waitUntil { banners.findViewHolderForAdapterPosition(0) != null }
        banners.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.appBannerClose).performClick()
        // Closing the last banner hides the strip at once, with no wait, and closed holds both
        // subjects in the order they were closed.
        assertEquals(View.GONE, banners.visibility)
        assertEquals(listOf("Pool closed", "New classes"), closed)
    }

    @Test
    fun copperUnionAndWellbridgeHaveNoCheckInButton() {
        // The first bind runs with the flavor left as it is, which shows the check-in button. Each
        // later bind builds a new activity after the flavor has changed.
        assertEquals(View.VISIBLE, bindHeader().findViewById<View>(R.id.homeHeaderCheckInNew).visibility)
        Flavor.flavor = Flavor.copperunion
        assertEquals(View.GONE, bindHeader().findViewById<View>(R.id.homeHeaderCheckInNew).visibility)
        Flavor.flavor = Flavor.wellbridgeathleticclub
        assertEquals(View.GONE, bindHeader().findViewById<View>(R.id.homeHeaderCheckInNew).visibility)
    }

    @Test
    fun magicMilesHeaderBindsWithoutTheLocationCard() {
        Flavor.flavor = Flavor.magicmilespt
        assertEquals(View.GONE, bindHeader().findViewById<View>(R.id.homeUpdatedHeaderLocationCard).visibility)
    }
}
