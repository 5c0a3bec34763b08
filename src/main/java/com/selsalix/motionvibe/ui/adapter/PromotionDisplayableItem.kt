/*
 * Binds a promotion slide, and on a tap starts a view intent that opens its link in whatever app
 * handles the URL.
 */
package com.selsalix.motionvibe.ui.adapter

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

/** A slide of the home header's promotions slider: its title, and the page a tap opens. */
class PromotionDisplayableItem(
    val title: String,
    val link: String
) : DiffUtilDisplayableItem {

    /**
     * Identity is the link alone.
     */
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return other is PromotionDisplayableItem && other.link == link
    }

    /**
     * Content compares the title only, so a new title under the same link rebinds the slide in
     * place.
     */
    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return other is PromotionDisplayableItem && other.title == title
    }

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.promotionTitle).text = title
        view.setOnClickListener {
            view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }
    }

    override fun getViewType(): ViewType = ViewType.PROMOTION
}
