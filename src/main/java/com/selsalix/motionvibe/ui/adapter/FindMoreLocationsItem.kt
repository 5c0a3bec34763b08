/*
 * Holds one club row for a "find more locations" list and knows how to draw itself into a row
 * view. A caller builds the item from a possibly null club, a home-club flag, a preformatted
 * distance string and two click handlers, then passes the row view to bind. The diff methods let
 * list diffing match rows by the club's organization ID. bind first styles the round logo by the
 * build flavor, then wires the two click targets, fills the text fields and sets visibility from
 * isHomeClub, distance, itemSelected and isFavorite.
 */
package com.selsalix.motionvibe.ui.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.imageview.ShapeableImageView
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.ClubDetailed
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

/**
 * isFavorite and itemSelected are var, so a holder of this item can flip them in place and call
 * bind again to redraw the heart and the selection marker.
 */
data class FindMoreLocationsItem(
    val club: ClubDetailed?,
    val isHomeClub: Boolean,
    val distance: String,
    val distanceNum: Float,
    var isFavorite: Boolean,
    var itemSelected: Boolean,
    private val moreInfoClick: (ClubDetailed) -> Unit,
    private val onHeartClick: (FindMoreLocationsItem) -> Unit
) : DiffUtilDisplayableItem {

    /**
     * Identity is the club's organization ID alone, so a row whose favorite or selection state
     * changed still counts as the same row.
     */
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        // Kotlin's == on two nulls is true, so two items that both have a null club, or clubs with
        // null IDs, are treated as the same item.
        return (other is FindMoreLocationsItem && other.club?.organizationID == club?.organizationID)
    }

    /**
     * Reports content as differing for every pair, so a caller comparing content never finds two
     * of these items equal.
     */
    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
       return false
    }

    /**
     * Every item returns the same view type whether or not it is the home club; the home-club look
     * is set inside bind instead.
     */
    override fun getViewType(): DiffUtilDisplayableItem.ViewType {
        return DiffUtilDisplayableItem.ViewType.FIND_MORE_LOCATIONS_HOMECLUB
    }

    /**
     * Looks up each child by id on every call and sets every field it shows, so the same row view
     * can be rebound with another item. The flavor block only sets what its branch names, so
     * anything a branch leaves alone keeps whatever the view already had.
     */
    override fun bind(view: View) {
        // Per-flavor styling of the club logo
        when (Flavor.flavor){
            // Each branch picks the logo drawable and, depending on the flavor, a tint, a scale
            // type and a 20 px content padding on all four sides. It is the image's own context
            // that loads the drawable and color.
            Flavor.wac -> {
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).scaleType = ImageView.ScaleType.CENTER_INSIDE
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setImageDrawable(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context?.getDrawable(R.drawable.ic_logo_nav))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).imageTintList = ColorStateList.valueOf(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context.getColor(R.color.colorCheckinButton))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setContentPadding(20, 20, 20, 20)
            }
            // Same pattern as the branch above, with a different drawable and no scale type
            // change.
            Flavor.healthtrax -> {
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setImageDrawable(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context?.getDrawable(R.drawable.ic_healthtrax_diamond))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).imageTintList = ColorStateList.valueOf(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context.getColor(R.color.colorCheckinButton))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setContentPadding(20, 20, 20, 20)

            }
            // Tints with a flavor-specific color and switches to FIT_CENTER, which scales the
            // whole logo to fit inside the padded area.
            Flavor.newmexicosportswellness -> {
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setImageDrawable(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context?.getDrawable(R.drawable.ic_logo_nav))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).imageTintList = ColorStateList.valueOf(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context.getColor(R.color.ymcaAustinBlue))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).scaleType = ImageView.ScaleType.FIT_CENTER
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setContentPadding(20, 20, 20, 20)
            }
            // Sets only the drawable and padding, so the logo keeps its own colors and the view's
            // current scale type.
            Flavor.ymcaboston -> {
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setImageDrawable(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context?.getDrawable(R.drawable.ymca_boston_logo))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setContentPadding(20, 20, 20, 20)
            }
            Flavor.ymcacentralny -> {
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setImageDrawable(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context?.getDrawable(R.drawable.ic_logo_nav))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).imageTintList = ColorStateList.valueOf(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context.getColor(R.color.ymcaAustinBlue))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setContentPadding(20, 20, 20, 20)
            }
            Flavor.ymcainlandnw -> {
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setImageDrawable(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context?.getDrawable(R.drawable.ic_logo_nav))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).imageTintList = ColorStateList.valueOf(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context.getColor(R.color.ymcaAustinBlue))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setContentPadding(20, 20, 20, 20)
            }

            Flavor.ymcafoothills -> {
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setImageDrawable(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context?.getDrawable(R.drawable.ic_logo_nav))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).imageTintList = ColorStateList.valueOf(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context.getColor(R.color.ymcaAustinBlue))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setContentPadding(20, 20, 20, 20)
            }
            Flavor.ymcatulsa -> {
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setImageDrawable(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context?.getDrawable(R.drawable.ic_logo_nav))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).imageTintList = ColorStateList.valueOf(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context.getColor(R.color.colorCheckinButton))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setContentPadding(20, 20, 20, 20)
            }
            // Loads the drawable through the row view's context rather than the image's, and adds
            // no tint.
            Flavor.p2pfitness -> {
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setImageDrawable(view.context?.getDrawable(R.drawable.ic_logo_nav))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setContentPadding(20, 20, 20, 20)
            }
            Flavor.fitnessformula -> {
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setImageDrawable(view.context?.getDrawable(R.drawable.ic_logo_nav))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setContentPadding(20, 20, 20, 20)
            }
            Flavor.nasastarport -> {
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setImageDrawable(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context?.getDrawable(R.drawable.ic_logo_nav))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).scaleType = ImageView.ScaleType.FIT_CENTER
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).imageTintList = ColorStateList.valueOf(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context.getColor(R.color.black))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setContentPadding(20, 20, 20, 20)
            }
            // Instead of a tint, it paints a solid background color behind the untinted logo. With
            // content padding, that color shows as a border around the image.
            Flavor.villasport -> {
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setImageDrawable(view.context?.getDrawable(R.drawable.ic_logo_nav))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).scaleType = ImageView.ScaleType.FIT_CENTER
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setBackgroundColor(view.context.getColor(R.color.villaSportPurple))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setContentPadding(20, 20, 20, 20)
            }
            // FIT_CENTER and padding with no tint, so the drawable's own colors show.
            Flavor.healthsport -> {
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).scaleType = ImageView.ScaleType.FIT_CENTER
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setImageDrawable(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context?.getDrawable(R.drawable.ic_logo_nav))

                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setContentPadding(20, 20, 20, 20)
            }
            Flavor.merritgoogle ->{
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setImageDrawable(view.context?.getDrawable(R.drawable.ic_merritt_logo_new))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setContentPadding(20, 20, 20, 20)
            }
            // Uses the splash drawable rather than the nav logo, and sets no content padding or
            // tint.
            Flavor.fitnessedge -> {
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).scaleType = ImageView.ScaleType.FIT_CENTER
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setImageDrawable(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context?.getDrawable(R.drawable.ic_logo_splash))
            }
            // Sets only the drawable and scale type. Padding and tint are left as they already are
            // on the view.
            Flavor.onelifegoogle -> {
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setImageDrawable(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context?.getDrawable(R.drawable.ic_logo_nav))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).scaleType = ImageView.ScaleType.FIT_CENTER
            }
            // The one branch that also restyles other children. It gives the city title and the
            // home-club badge's background tint the same color as the logo tint. Any flavor not
            // listed falls to the else branch, which makes the logo INVISIBLE so it still takes up
            // its layout space.
            Flavor.coloradoathleticclub -> {
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setImageDrawable(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context?.getDrawable(R.drawable.ic_logo_nav))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).scaleType = ImageView.ScaleType.FIT_CENTER
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).imageTintList = ColorStateList.valueOf(view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).context.getColor(R.color.newMexicoColor))
                view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).setContentPadding(20, 20, 20, 20)
                view.findViewById<TextView>(R.id.locationInfoCityTitle).setTextColor(ContextCompat.getColor(view.context,R.color.newMexicoColor))
                view.findViewById<TextView>(R.id.locationInfoHomeClub).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(view.context,R.color.newMexicoColor))
            }

            else ->  view.findViewById<ShapeableImageView>(R.id.locationInfoImageRound).visibility = View.INVISIBLE
        }
        // The listener closes over this item, so after a rebind the same view reports the newest
        // bound club. With a null club, a tap does nothing.
        view.findViewById<ConstraintLayout>(R.id.moreInfoButton).setOnClickListener {
           club?.let { moreInfoClick.invoke(it) }
        }
        // The handler gets the item itself rather than the club, so it can read or flip isFavorite
        // and also reach the club.
        view.findViewById<ImageView>(R.id.heart).setOnClickListener{ onHeartClick.invoke(this)}
        // With a null club, this and the next three fields show empty text, so no stale text stays
        // behind on a rebound view.
        view.findViewById<TextView>(R.id.locationInfoCityTitle).text = club?.organizationName ?: ""
        view.findViewById<TextView>(R.id.locationInfoAddress1).text = club?.address1 ?: ""
        // Joins city and ZIP with a comma, e.g. city "Springfield" and zipcode "12345" give
        // "Springfield, 12345".
        view.findViewById<TextView>(R.id.locationInfoAddress2).text = club?.let { "${it.city}, ${it.zipcode}" } ?: ""
        // Prefixes the hours string, e.g. hours "6AM-10PM" gives "OPEN TODAY: 6AM-10PM".
        view.findViewById<TextView>(R.id.openTodayHours).text = club?.let { "OPEN TODAY: ${it.hours}" } ?: ""
        // A home club shows its badge and hides the heart, so it cannot be favorited from this
        // row. The heart uses INVISIBLE so its space stays reserved.
        if (isHomeClub){
            view.findViewById<TextView>(R.id.locationInfoHomeClub).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.heart).visibility = View.INVISIBLE
        } else {
            // Here the badge is GONE and takes no layout space, while the heart comes back.
            view.findViewById<TextView>(R.id.locationInfoHomeClub).visibility = View.GONE
            view.findViewById<ImageView>(R.id.heart).visibility = View.VISIBLE
        }
        // An empty distance string hides the label but keeps its space, so the rest of the row
        // does not shift when no distance is known.
        view.findViewById<View>(R.id.distanceToLocation).visibility = if(distance.isEmpty()) View.INVISIBLE else View.VISIBLE
        view.findViewById<TextView>(R.id.distanceToLocation).text = distance
        // GONE removes the selection marker from the layout entirely when the item is not
        // selected.
        view.findViewById<View>(R.id.selected).visibility = if (itemSelected) View.VISIBLE else View.GONE
        // The heart state is drawn as the view's background resource, not its image source, and
        // both states are set explicitly so a rebound view never keeps the old heart.
        if (isFavorite){
            view.findViewById<ImageView>(R.id.heart).setBackgroundResource(R.drawable.filled_heart)
        }else{
            view.findViewById<ImageView>(R.id.heart).setBackgroundResource(R.drawable.empty_heart)
        }
    }
}
