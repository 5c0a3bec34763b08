package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

/**
 * One link of the account screen. A tap hands title, link and both flags back: the entries showing
 * the next arrow open the account info screen, isBilling the billing screen.
 */
class AccountLinkDisplayableItem(
    val title: String,
    val link: String,
    val showNextImage: Boolean = false,
    val isBilling: Boolean = false,
    private val onLinkClicked: (String, String, Boolean, Boolean) -> Unit
) : DiffUtilDisplayableItem {

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean =
        other is AccountLinkDisplayableItem && other.title == title

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean =
        other is AccountLinkDisplayableItem && other.link == link &&
                other.showNextImage == showNextImage && other.isBilling == isBilling

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.accountLinkTitle).text = title
        view.findViewById<ImageView>(R.id.accountLinkNextImage).visibility =
            if (showNextImage) View.VISIBLE else View.GONE
        view.setOnClickListener { onLinkClicked(title, link, showNextImage, isBilling) }
    }

    override fun getViewType(): ViewType = ViewType.ACCOUNT_LINK
}
