// Stands in for the view accessors that Kotlin Android Extensions generates for
// `import kotlinx.android.synthetic.main.item_home_header.view.*` (layout item_home_header);
// only the names the code uses, typed as in the layout.
package kotlinx.android.synthetic.main.item_home_header.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.R

/**
 * Only this accessor and homeHeaderButtonLayout give null for a view that isn't there, as the
 * accessors that Kotlin Android Extensions generates do; every other accessor here goes through
 * requireViewById, which throws IllegalArgumentException instead.
 */
val View.currentCapacity: TextView? get() = findViewById(R.id.currentCapacity)
val View.homeHeader100ClubContainer: ConstraintLayout get() = requireViewById(R.id.homeHeader100ClubContainer)
val View.homeHeaderButtonLayout: LinearLayout? get() = findViewById(R.id.homeHeaderButtonLayout)
val View.homeHeaderCheckIn: Button get() = requireViewById(R.id.homeHeaderCheckIn)
val View.homeHeaderCheckInNew: Button get() = requireViewById(R.id.homeHeaderCheckInNew)
val View.homeHeaderClubHours: RecyclerView get() = requireViewById(R.id.homeHeaderClubHours)
val View.homeHeaderFindMoreBranchesButton: Button get() = requireViewById(R.id.homeHeaderFindMoreBranchesButton)
val View.homeHeaderGreeting: TextView get() = requireViewById(R.id.homeHeaderGreeting)
val View.homeHeaderImageBackground: ImageView get() = requireViewById(R.id.homeHeaderImageBackground)
val View.homeHeaderLogo: ImageView get() = requireViewById(R.id.homeHeaderLogo)
val View.homeHeaderSolidColorBackground: View get() = requireViewById(R.id.homeHeaderSolidColorBackground)
val View.homeHeaderTop: ConstraintLayout get() = requireViewById(R.id.homeHeaderTop)
val View.homeUpdatedHeaderCard: RelativeLayout get() = requireViewById(R.id.homeUpdatedHeaderCard)
val View.homeUpdatedHeaderCardLocationMoreInfo: TextView get() = requireViewById(R.id.homeUpdatedHeaderCardLocationMoreInfo)
val View.homeUpdatedHeaderCardLocationMoreInfoImage: ImageView get() = requireViewById(R.id.homeUpdatedHeaderCardLocationMoreInfoImage)
val View.homeUpdatedHeaderCardLocationTitle: TextView get() = requireViewById(R.id.homeUpdatedHeaderCardLocationTitle)
val View.homeUpdatedHeaderHomeClubIcon: TextView get() = requireViewById(R.id.homeUpdatedHeaderHomeClubIcon)
val View.homeUpdatedHeaderLocationCard: LinearLayout get() = requireViewById(R.id.homeUpdatedHeaderLocationCard)
val View.homeUpdatedHeaderLocationsImage: ImageView get() = requireViewById(R.id.homeUpdatedHeaderLocationsImage)
val View.homeUpdatedHeaderLocationsTitle: TextView get() = requireViewById(R.id.homeUpdatedHeaderLocationsTitle)
val View.homeUpdatedHeaderTodaysHours: TextView get() = requireViewById(R.id.homeUpdatedHeaderTodaysHours)
val View.subNavClubMenu: Button get() = requireViewById(R.id.subNavClubMenu)
val View.subNavIndicator: View get() = requireViewById(R.id.subNavIndicator)
val View.subNavRecyclerViewDividerBottom: View get() = requireViewById(R.id.subNavRecyclerViewDividerBottom)
val View.subNavRecyclerViewDividerTop: View get() = requireViewById(R.id.subNavRecyclerViewDividerTop)
val View.subNavRecyclerViewOverlay: ImageView get() = requireViewById(R.id.subNavRecyclerViewOverlay)
val View.subNavVibe: Button get() = requireViewById(R.id.subNavVibe)
