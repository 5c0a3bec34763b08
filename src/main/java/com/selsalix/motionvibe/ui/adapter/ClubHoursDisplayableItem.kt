/*
 * Binds one ClubHours value into a club-hours row: main hours, optional secondary hours and a
 * label go into three TextViews, and all three get one color resource. For DiffUtil, any two items
 * of this class count as the same row, and their content is compared by ClubHours equality. So new
 * hours rebind the existing row instead of replacing it. Whether the secondary line and the label
 * are shown depends on the build Flavor.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.ClubHours
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

class ClubHoursDisplayableItem(
    val hours: ClubHours,
    val textColor: Int = android.R.color.black
): DiffUtilDisplayableItem {
    /**
     * Identity ignores the hours, so any two ClubHoursDisplayableItem instances always count as
     * the same row.
     */
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return other is ClubHoursDisplayableItem
    }

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        // Content equality relies on ClubHours equality, so the result follows however that type
        // defines equals.
        return other is ClubHoursDisplayableItem && other.hours == hours
    }

    override fun bind(view: View) {
        view.fullBindView()
    }

    private fun View.fullBindView() {
        val homeClubHours = findViewById<TextView>(R.id.homeClubHours)
        val homeClubHoursSecondary = findViewById<TextView>(R.id.homeClubHoursSecondary)
        val homeClubHoursLabel = findViewById<TextView>(R.id.homeClubHoursLabel)

        // Hours text that begins with ":00" is shown as "Closed". When hours is null, the safe
        // call yields null rather than true, so the text is set to null.
        homeClubHours.text =
            if (hours.hours?.startsWith(":00") == true) "Closed" else hours.hours

        when (Flavor.flavor) {
            Flavor.cambridgegroup -> {
                homeClubHoursSecondary.visibility = View.GONE
            }
            else -> {
                // The secondary line is visible only when hoursSecondary has non-blank text; null,
                // "" or whitespace hides it.
                homeClubHoursSecondary.visibility =
                    if (hours.hoursSecondary.isNullOrBlank().not()) View.VISIBLE else View.GONE
                homeClubHoursSecondary.text = hours.hoursSecondary
            }
        }

        // For the listed flavors the label is hidden and its text is left unchanged. Other flavors
        // get hoursName, but their visibility is not set here.
        when(Flavor.flavor) {
            Flavor.cambridgegroup, Flavor.onelifegoogle, Flavor.crossroadfitness, Flavor.ymcaoldcolony,
            Flavor.ymcaaustin, Flavor.copperunion, Flavor.p2pfitness, Flavor.newmexicosportswellness,
            Flavor.merritgoogle, Flavor.ymcainlandnw, Flavor.ymcacentralny, Flavor.ymcatulsa,
            Flavor.fitnessedge, Flavor.ymcaboston, Flavor.fitnessformula, Flavor.healthsport,
            Flavor.nasastarport, Flavor.marylandathleticclub, Flavor.villasport, Flavor.healthtrax,
            Flavor.wac, Flavor.coloradoathleticclub -> homeClubHoursLabel.visibility = View.GONE
            else -> {
                homeClubHoursLabel.text = hours.hoursName
            }
        }

        // textColor is a color resource id, not a color value, so it is resolved against the
        // view's context. Its default is black.
        val color = ContextCompat.getColor(context, textColor)

        homeClubHours.setTextColor(color)
        homeClubHoursSecondary.setTextColor(color)
        homeClubHoursLabel.setTextColor(color)
    }

    override fun getViewType(): ViewType = ViewType.CLUB_HOURS
}
