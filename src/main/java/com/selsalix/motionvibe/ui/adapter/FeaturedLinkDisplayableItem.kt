/*
 * Binds a single featured-link row whose button shows a title, and whose click calls onLinkClicked
 * with the title, the link and a null third argument. bind picks a branch by build Flavor. Most
 * branches also restyle the row background, button padding, text color and caps; the else branch
 * sets only text and, for three flavors, caps. Both DiffUtil comparisons always return false, so
 * this item never matches any other item, including one with the same title and link.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.px

/**
 * link is mutable, and each click listener reads it when clicked rather than at bind time.
 * Reassigning link after binding therefore changes what a later click reports.
 */
class FeaturedLinkDisplayableItem(
    val title: String,
    var link: String,
    private val onLinkClicked: (String, String, Int?) -> Unit
): DiffUtilDisplayableItem
{

    /** Never the same as other layout items **/
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean = false

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean = false

    override fun bind(view: View){
        when(Flavor.flavor){
            // These flavors share a divider-colored row background, a 24-unit left padding with
            // the other three sides zeroed, and white button text.
            Flavor.ymcaoldcolony, Flavor.ymcacentralny, Flavor.healthsport, Flavor.nasastarport, Flavor.ymcatulsa, Flavor.wac -> {
                view.setBackgroundColor( view.resources.getColor(R.color.colorDividers))

                val featuredLinkButton = view.findViewById<Button>(R.id.featuredLinkButton)
                // The px conversion result is truncated by toInt. Passing zeros overrides any top,
                // right and bottom padding from the layout.
                featuredLinkButton.setPadding(24.px.toInt(), 0, 0, 0)

                // Caps are turned off only when the title equals the string resource. That
                // resource is looked up in the current locale, so the match depends on it. For any
                // other title, caps are not touched.
                if(title == featuredLinkButton.resources.getString(R.string.home_link_referFriendEarnFreeMonths))
                    featuredLinkButton.isAllCaps = false
                featuredLinkButton.setTextColor(
                    ContextCompat.getColor(featuredLinkButton.context, R.color.white)
                )
                featuredLinkButton.text = title
                featuredLinkButton.setOnClickListener { onLinkClicked(title, link, null) }
            }
            // Shows a fixed string resource instead of title, yet the click still passes title and
            // link to onLinkClicked.
            Flavor.mossa -> {
                view.findViewById<Button>(R.id.featuredLinkButton).apply {
                    text = resources.getString(R.string.home_link_vibeWithMossa_title)
                    setOnClickListener { onLinkClicked(title, link, null) }
                }
            }
            // Caps are turned off only when the title exactly equals this literal. The background
            // and white text match the branch below.
            Flavor.ymcainlandnw -> {
                view.setBackgroundColor( view.resources.getColor(R.color.ymcaAustinBlue))
                val featuredLinkButton = view.findViewById<Button>(R.id.featuredLinkButton)
                if(title == "http://fitness-club.example/")
                    featuredLinkButton.isAllCaps = false
                featuredLinkButton.text = title
                featuredLinkButton.setTextColor(
                    ContextCompat.getColor(featuredLinkButton.context, R.color.white)
                )
                featuredLinkButton.setOnClickListener { onLinkClicked(title, link, null) }
            }
            // Same styling as the branch above but without any caps handling. Padding is left as
            // the layout defines it.
            Flavor.ymcaaustin, Flavor.ymcafoothills, Flavor.ymcaboston, Flavor.ymcamerrimackvalley -> {
                view.setBackgroundColor( view.resources.getColor(R.color.ymcaAustinBlue))
                val featuredLinkButton = view.findViewById<Button>(R.id.featuredLinkButton)
                featuredLinkButton.text = title
                featuredLinkButton.setTextColor(
                    ContextCompat.getColor(featuredLinkButton.context, R.color.white)
                )
                featuredLinkButton.setOnClickListener { onLinkClicked(title, link, null) }
            }
            Flavor.fitnessformula -> {
                // Black background with 32 units of left padding and 8 units top and bottom. Right
                // padding is zeroed.
                view.setBackgroundColor(view.resources.getColor(R.color.black))
                val featuredLinkButton = view.findViewById<Button>(R.id.featuredLinkButton)
                featuredLinkButton.text = title
                featuredLinkButton.setPadding(
                    32.px.toInt(),
                    8.px.toInt(),
                    0,
                    8.px.toInt()
                )
                featuredLinkButton.setTextColor(
                    ContextCompat.getColor(featuredLinkButton.context, R.color.white)
                )
                featuredLinkButton.setOnClickListener { onLinkClicked(title, link, null) }
            }
            Flavor.fitnessedge, Flavor.ironboundgym -> {
                view.setBackgroundColor(view.resources.getColor(R.color.colorDividers))
                val featuredLinkButton = view.findViewById<Button>(R.id.featuredLinkButton)
                // Only the left padding changes to 16 units; the top, right and bottom values
                // already on the button are passed back unchanged.
                featuredLinkButton.setPadding(
                    16.px.toInt(),
                    featuredLinkButton.paddingTop,
                    featuredLinkButton.paddingRight,
                    featuredLinkButton.paddingBottom
                )
                featuredLinkButton.text = title
                featuredLinkButton.setTextColor(
                    ContextCompat.getColor(featuredLinkButton.context, R.color.white)
                )
                featuredLinkButton.setOnClickListener { onLinkClicked(title, link, null) }
            }
            Flavor.coloradoathleticclub -> {
                // Identical to the black-background branch above except that the background is
                // divider-colored.
                view.setBackgroundColor(view.resources.getColor(R.color.colorDividers))
                val featuredLinkButton = view.findViewById<Button>(R.id.featuredLinkButton)
                featuredLinkButton.text = title
                featuredLinkButton.setPadding(
                    32.px.toInt(),
                    8.px.toInt(),
                    0,
                    8.px.toInt()
                )
                featuredLinkButton.setTextColor(
                    ContextCompat.getColor(featuredLinkButton.context, R.color.white)
                )
                featuredLinkButton.setOnClickListener { onLinkClicked(title, link, null) }
            }
            else -> {
                // All other flavors keep the layout's own colors and padding; only the text and
                // click listener are set.
                view.findViewById<Button>(R.id.featuredLinkButton).apply {
                    text = title
                    // Caps are turned off for these three flavors only. For the rest, the layout's
                    // caps setting stays.
                    if (Flavor.flavor == Flavor.onelifegoogle || Flavor.flavor == Flavor.shgoogle || Flavor.flavor == Flavor.johnreed)
                        isAllCaps = false
                    setOnClickListener { onLinkClicked(title, link, null) }
                }
            }
        }
    }

    override fun getViewType(): ViewType = ViewType.FEATURED_LINK
}
