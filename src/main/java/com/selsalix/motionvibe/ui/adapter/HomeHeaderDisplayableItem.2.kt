package com.selsalix.motionvibe.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.getCurrentDateTime
import com.selsalix.motionvibe.utils.getPx
import com.selsalix.motionvibe.utils.setup
import com.selsalix.motionvibe.utils.setupMargin
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Header row for the home list. It keeps the favourite organization and app user id from the user
 * it was built with, and tracks which sub navigation tab is shown.
 */
class HomeHeaderDisplayableItem(
    private val user: User,
    private val onLinkClicked: (String, String, Int?, Int?, Int?, Boolean) -> Unit,
) : DiffUtilDisplayableItem {

    /**
     * Only this class can change this value. The check-in colouring below reads this property, not
     * the user object.
     */
    var favoriteOrganizationID: Int = user.favoriteOrganizationID
        private set
    private val appUserId: Int = user.appUserId
    /**
     * Starts on VIBE. The default flavor's button sets it back to VIBE before calling syncTab.
     */
    private var currentlyShownTab: SubNavTab = SubNavTab.VIBE

    private fun bindVibeButton(itemView: View) {
        // The flavors in the first list open a page through onLinkClicked instead of switching
        // tabs. WMR and MAYFAIR also relabel the button. All other flavors switch the local tab.
        when (Flavor.flavor) {
            Flavor.CROSSROAD,
            Flavor.ZONE_ATHLETIC,
            Flavor.BLISS_POINT,
            Flavor.INNA,
            Flavor.CHARLOTTE_DOWNTOWN,
            Flavor.WELLBEING_WAREHOUSE,
            Flavor.CLUB_FOGO,
            Flavor.CAPITOL_HILL,
            Flavor.NEWARK_DOWNTOWN,
            Flavor.NEWARK_AIRPORT,
            Flavor.MONTVALE,
            Flavor.FORT_WASHINGTON,
            Flavor.WEDGE,
            Flavor.SWOLESOME,
            Flavor.UPDOG,
            Flavor.BLUE_GENERATION,
            Flavor.CLEARFORK,
            Flavor.ENDURANCE,
            Flavor.PFP,
            Flavor.BSC,
            Flavor.ROME,
            Flavor.CAROLINA,
            Flavor.DEFY_UNION_TWP,
            Flavor.MILLBURN,
            Flavor.FARMINGTON,
            Flavor.HALL_PERFORMANCE,
            Flavor.HEIGHTS_PERFORMANCE_DANCE,
            Flavor.CHARLOTTE_HOCKEY,
            Flavor.CASTLE_ROCK,
            Flavor.HYDE,
            Flavor.POINTE_CITI,
            Flavor.TEAM_EVOLVE,
            Flavor.BLUE_SKY_WELLNESS_STUDIO,
            Flavor.CHARLES_LEARNING_CENTER,
            Flavor.CHRISTINE_SMELLEY,
            Flavor.HERKIMER_YOGA,
            Flavor.NY_DANCE_PROJECT,
            Flavor.INTER_FAITH_FITNESS,
            Flavor.POINT_PRIMARY,
            Flavor.MAYTOWN_MUAY_THAI,
            Flavor.HAWAII,
            Flavor.JFK_ACADEMY,
            Flavor.WEST_PALM_BEACH,
            Flavor.NUM_DOJANG,
            Flavor.MATERALI_MARTIAL_ARTS,
            Flavor.ADA_YOGA,
            Flavor.ASBURY_YOGA,
            Flavor.ALCHEMY_YOGA,
            Flavor.AEROBIC_SOLUTIONS,
            Flavor.PILATES_ON_HIGH,
            Flavor.SOLA_CENTER,
            Flavor.CORE_7_PILATES,
            Flavor.BIG_360_TRAMPOLINE,
            Flavor.BURST_FITNESS,
            Flavor.BEST_BODY_BARRE,
            Flavor.ALOHAA_YOGA,
            Flavor.ADVANCE_ATHLETIX,
            Flavor.ELM_TREE_DANCE_STUDIO ->
                itemView.findViewById<Button>(R.id.subNavVibe).setOnClickListener {
                    // Every link opened from this header passes null for the three Int slots and
                    // false for the flag.
                    onLinkClicked(
                        itemView.context.getString(R.string.home_subnav_vibe),
                        Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID),
                        null,
                        null,
                        null,
                        false,
                    )
                }
            Flavor.WMR -> {
                // Label and callback title are both upper-cased with the device locale, so they
                // match.
                itemView.findViewById<Button>(R.id.subNavVibe).text = itemView.context.getString(R.string.home_link_whatsHot).uppercase(Locale.getDefault())
                itemView.findViewById<Button>(R.id.subNavVibe).setOnClickListener {
                    onLinkClicked(
                        itemView.context.getString(R.string.home_link_whatsHot).uppercase(Locale.getDefault()),
                        Links.whatsHot(appUserId),
                        null,
                        null,
                        null,
                        false,
                    )
                }
            }
            Flavor.MAYFAIR -> {
                // Only the button label is upper-cased. The callback gets the title as written.
                itemView.findViewById<Button>(R.id.subNavVibe).text = "Club Rules".uppercase(Locale.getDefault())
                itemView.findViewById<Button>(R.id.subNavVibe).setOnClickListener {
                    onLinkClicked(
                        "Club Rules",
                        Links.bookingRulesMayfair(),
                        null,
                        null,
                        null,
                        false,
                    )
                }
            }
            else ->
                // all others
                itemView.findViewById<Button>(R.id.subNavVibe).setOnClickListener {
                    // The tab must be set before syncTab, which reads currentlyShownTab.
                    currentlyShownTab = SubNavTab.VIBE
                    syncTab(itemView)
                }
        }
        // Runs for every flavor because it sits outside the when.
        itemView.findViewById<WebView>(R.id.subNavWebView).setup()
    }

    private fun bindCheckinButton(itemView: View) {
        // Scopes lp to this block. The username's end is pinned to the start of the new check-in
        // button for every flavor, before any flavor restyles that button.
        run {
            val lp =
                itemView.findViewById<TextView>(R.id.homeHeaderUsername)
                    .layoutParams as ConstraintLayout.LayoutParams

            lp.endToStart = itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).id

            // The params are assigned back so the view picks up the changed constraint.
            itemView.findViewById<TextView>(R.id.homeHeaderUsername).layoutParams = lp
        }

        // Flavor-specific check-in styling. A flavor not listed here falls to the else branch,
        // which styles the homeHeaderCheckIn button.
        when (Flavor.flavor) {
            Flavor.NSSS,
            Flavor.PFP,
            -> itemView.findViewById<ImageView>(R.id.subNavRecyclerViewOverlay).visibility = View.GONE
            // SRC_ATOP paints the colour only over the drawable's opaque pixels, keeping the
            // button's shape.
            Flavor.CHARLOTTE_DOWNTOWN ->
                itemView.findViewById<Button>(R.id.homeHeaderCheckIn).background.setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        ContextCompat.getColor(itemView.context, R.color.colorBrightRed),
                        BlendModeCompat.SRC_ATOP,
                    ),
                )
            Flavor.WELLBEING_WAREHOUSE -> {
                DrawableCompat.setTint(
                    DrawableCompat.wrap(itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).background),
                    ContextCompat.getColor(itemView.context, R.color.colorCheckinButtonFFC),
                )
            }
            // ---------------WMR-----------------------------//
            Flavor.WMR -> {
                // Check-in colour depends on the favourite organization
                when (favoriteOrganizationID) {
                    // An id not listed here gives null, so no tint is applied and the layout's
                    // colours stay.
                    1161 -> Color.parseColor("#8f3c1f")
                    1162 -> Color.parseColor("#001f5f")
                    1163 -> Color.parseColor("#a51e36")
                    else -> null
                }?.let {
                    val colourStateList =
                        ColorStateList.valueOf(
                            it,
                        )
                    // The same list is applied to both check-in buttons so they always match.
                    itemView.findViewById<Button>(R.id.homeHeaderCheckIn).backgroundTintList =
                        colourStateList
                    itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).backgroundTintList =
                        colourStateList
                }
            }
            Flavor.FIFTY_THIRD_HAGERSTOWN -> {
                itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).backgroundTintList =
                    ColorStateList.valueOf(Color.parseColor("#2376BC"))
                (itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).layoutParams as ConstraintLayout.LayoutParams).apply {
                    // Both sizes are set on the same params object, which is then reassigned so
                    // the new size takes effect.
                    height = getPx(40).toInt()
                    width = getPx(130).toInt()
                    itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).layoutParams = this
                }
                itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).setupMargin(0, 0, 0, getPx(2).toInt())
            }

            Flavor.PORT_BROOKLYN -> {
                DrawableCompat.setTint(
                    DrawableCompat.wrap(itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).background),
                    ContextCompat.getColor(itemView.context, R.color.crossroadCheckInButtonColor),
                )
                itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).setTextColor(ContextCompat.getColor(itemView.context, R.color.crossroadCheckInButtonTextColor))
            }

            Flavor.INNA -> {
                val colourStateList = ColorStateList.valueOf(Color.parseColor("#1F9DCB"))
                itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).backgroundTintList = colourStateList

                // Before the location's opening date, show the opening notice and lock the sub navigation
                when (user.favoriteOrganizationID) {
                    // The fixed date is parsed as midnight in the device's default time zone.
                    // While that moment is still ahead, the opening notice is shown, the sub
                    // navigation is disabled and the overlay covers it. Both branches set all
                    // three views, so rebinding after that moment restores the normal state. Any
                    // other organization leaves these views untouched.
                    2283 ->
                        if (SimpleDateFormat("MM/dd/yyyy").parse("01/24/2022").after(getCurrentDateTime())) {
                            itemView.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours).text = itemView.context.getString(R.string.home_openingHV)
                            itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView).isEnabled = false
                            itemView.findViewById<ImageView>(R.id.subNavRecyclerViewOverlay).visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours).text = itemView.context.getString(R.string.home_redesign_todaysHours)
                            itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView).isEnabled = true
                            itemView.findViewById<ImageView>(R.id.subNavRecyclerViewOverlay).visibility = View.GONE
                        }

                    // Same rule as the case above, with its own opening date and notice string.
                    2284 ->
                        if (SimpleDateFormat("MM/dd/yyyy").parse("01/10/2022").after(getCurrentDateTime())) {
                            itemView.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours).text = itemView.context.getString(R.string.home_openingFT)
                            itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView).isEnabled = false
                            itemView.findViewById<ImageView>(R.id.subNavRecyclerViewOverlay).visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours).text = itemView.context.getString(R.string.home_redesign_todaysHours)
                            itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView).isEnabled = true
                            itemView.findViewById<ImageView>(R.id.subNavRecyclerViewOverlay).visibility = View.GONE
                        }
                }
            }
            // Height is changed without a width, so the width from the layout stays.
            Flavor.CROSSROAD,
            Flavor.ZONE_ATHLETIC,
            Flavor.BLISS_POINT,
            Flavor.NEWARK_DOWNTOWN,
            -> {
                (itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).layoutParams as ConstraintLayout.LayoutParams).apply {
                    height = getPx(40).toInt()
                    itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).layoutParams = this
                }
                itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).setupMargin(0, 0, 0, getPx(2).toInt())
                itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).backgroundTintList =
                    ColorStateList.valueOf(Color.parseColor("#5c2e91"))
            }
            Flavor.UPDOG -> {
                (itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).layoutParams as ConstraintLayout.LayoutParams).apply {
                    height = getPx(40).toInt()
                    width = getPx(175).toInt()
                    itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).layoutParams = this
                }
                itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).setupMargin(0, 0, 0, getPx(2).toInt())
            }
            Flavor.CLEARFORK -> {
                (itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).layoutParams as ConstraintLayout.LayoutParams).apply {
                    height = getPx(40).toInt()
                    width = getPx(125).toInt()
                    itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).layoutParams = this
                }
                DrawableCompat.setTint(
                    DrawableCompat.wrap(itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).background),
                    ContextCompat.getColor(itemView.context, R.color.black50),
                )
            }
            else -> itemView.findViewById<Button>(R.id.homeHeaderCheckIn).background.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    ContextCompat.getColor(itemView.context, R.color.colorCheckinButton),
                    BlendModeCompat.SRC_ATOP,
                ),
            ).also {
                // setColorFilter returns Unit, so this always runs after the filter is set.
                itemView.findViewById<Button>(R.id.homeHeaderCheckIn)
                    .setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.colorCheckinButtonText),
                    )
            }
        }
    }
}
