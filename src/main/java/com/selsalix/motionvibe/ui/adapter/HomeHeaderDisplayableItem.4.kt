package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.doOnNextLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.ClubHours
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

class HomeHeaderDisplayableItem(
    private val onLinkClicked: (title: String, url: String, flags: Int, parentId: Int?, localId: Int?, togglePlayPause: Boolean) -> Unit,
    private var currentlyShownTab: SubNavTab,
    private var clubHours: List<ClubHours>,
    private val adapter: DelegateAdapter,
) : DiffUtilDisplayableItem {

    private fun onBookOpenCourtClicked(v: View?) {
        onLinkClicked("Book an Open Court", "", 1, null, null, false)
    }

    private fun onMoreInfoClicked(itemView: View) = with(itemView) {
        onClubMoreInfoCLicked()
    }

    private fun onFindLocationClicked(itemView: View) = with(itemView) {
        onFindMoreLocationClicked()
    }

    private fun setupClubHours(clubHours: List<ClubHours>?, itemView: View) = with(itemView) {
        if (clubHours?.isNotEmpty() == true) {
            // A new adapter is made on every call and replaces any earlier one. This local one
            // shadows the constructor's adapter.
            val adapter = DelegateAdapter()

            findViewById<RecyclerView>(R.id.homeHeaderClubHours)?.apply {
                this.adapter = adapter
                layoutManager = LinearLayoutManager(context)

                when (Flavor.flavor) {
                    Flavor.YMCA_AUSTIN, Flavor.CUMBERLAND, Flavor.YMCA_EMPIRE, Flavor.VCY, Flavor.YMCA_CENTRAL_OHIO -> {
                        // This cast requires the RecyclerView's parent to be a RelativeLayout, or
                        // it throws ClassCastException.
                        val layoutParams = layoutParams as RelativeLayout.LayoutParams
                        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT
                    }
                    else -> {
                    }
                }
            }

            // Only the first entry is shown as today's hours. The non-empty check above guards
            // this index.
            val todaysHours = clubHours[0]

            // Set background color according to current flavor
            val bgColor = when (Flavor.flavor) {
                Flavor.YMCA_AUSTIN, Flavor.CUMBERLAND, Flavor.YMCA_EMPIRE -> {
                    R.color.ymcaAustinBlue
                }
                Flavor.TPFX -> {
                    R.color.copperunionBlue
                }
                Flavor.VCY, Flavor.YMCA_CENTRAL_OHIO -> {
                    R.color.ymcaAustinBlue
                }
                else -> {
                    // Any flavor not listed falls back to a white background.
                    R.color.white
                }
            }

            adapter.updateItems(
                listOf(
                    ClubHoursDisplayableItem(todaysHours, bgColor)
                )
            )

            findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours)?.visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.homeHeaderClubHours)?.visibility = View.VISIBLE
        } else {
            // Null or empty hours hide both the label and the list.
            findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours)?.visibility = View.GONE
            findViewById<RecyclerView>(R.id.homeHeaderClubHours)?.visibility = View.GONE
        }
    }

    private fun syncTab(itemView: View) = with(itemView) {
        when (currentlyShownTab) {
            SubNavTab.CLUB_MENU -> {
                val clubMenuButton = findViewById<Button>(R.id.subNavClubMenu)
                // Only a laid-out button with no pending layout has a current left and width.
                // Otherwise the indicator would be placed from stale or zero values, so it waits
                // for the next layout.
                if (ViewCompat.isLaidOut(clubMenuButton) && !clubMenuButton.isLayoutRequested) {
                    // Centres the indicator under the button, shifted back by margin_default. For
                    // example, left 100 and width 80 with a margin of 16 gives 124.
                    val indicatorStartPosition = (clubMenuButton.left +
                            clubMenuButton.width / 2f -
                            context.resources.getDimension(R.dimen.margin_default))
                    findViewById<View>(R.id.subNavIndicator).translationX = indicatorStartPosition
                } else {
                    // Position the indicator once the button has been laid out
                    clubMenuButton.doOnNextLayout { button ->
                        findViewById<View>(R.id.subNavIndicator).translationX = button.left +
                                button.width / 2f -
                                context.resources.getDimension(R.dimen.margin_default)
                    }
                }

                showClubMenu(itemView = this)
            }
            SubNavTab.VIBE -> {
                val vibeButton = findViewById<Button>(R.id.subNavVibe)
                if (ViewCompat.isLaidOut(vibeButton) && !vibeButton.isLayoutRequested) {
                    val indicatorStartPosition = (vibeButton.left +
                            vibeButton.width / 2f -
                            context.resources.getDimension(R.dimen.margin_default))
                    findViewById<View>(R.id.subNavIndicator).translationX = indicatorStartPosition
                } else {
                    // Position the indicator once the button has been laid out
                    vibeButton.doOnNextLayout { button ->
                        findViewById<View>(R.id.subNavIndicator).translationX = button.left +
                                button.width / 2f -
                                context.resources.getDimension(R.dimen.margin_default)
                    }
                }

                showVibe(itemView = this)
            }
            else -> {
            }
        }
    }

    /**
     * The URL is loaded again on every call, so each sync to this tab reloads the page.
     */
    private fun showVibe(itemView: View) = with(itemView) {
        findViewById<RecyclerView>(R.id.subNavRecyclerView).visibility = View.GONE
        findViewById<WebView>(R.id.subNavWebView).visibility = View.VISIBLE
        findViewById<WebView>(R.id.subNavWebView).loadUrl(Links.vibe())
    }

}
