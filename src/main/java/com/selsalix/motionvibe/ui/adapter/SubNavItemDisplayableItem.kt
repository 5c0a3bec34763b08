package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.DepartmentImage
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

/**
 * A tile of the home header's club menu. A tap hands its title and link to [onLinkClicked] with
 * its departmentId and depttypeId, which tell apart tiles that share a link; the receiver replaces
 * the link's tokens.
 */
class SubNavItemDisplayableItem(
    val item: DepartmentImage,
    private val favoriteOrganizationID: Int,
    private val index: Int,
    private val groupEnd: Boolean,
    private val appUserId: Int,
    private val onLinkClicked: (String, String, Int?, Int?, Int?, Boolean) -> Unit,
    private val isLast: Boolean
) : DiffUtilDisplayableItem {

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return other is SubNavItemDisplayableItem && other.item.title == item.title &&
                other.item.link == item.link && other.item.departmentId == item.departmentId &&
                other.item.depttypeId == item.depttypeId
    }

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return other is SubNavItemDisplayableItem && other.item.resourceId == item.resourceId &&
                other.favoriteOrganizationID == favoriteOrganizationID && other.appUserId == appUserId &&
                other.index == index && other.groupEnd == groupEnd && other.isLast == isLast
    }

    override fun bind(view: View) {
        view.findViewById<ImageView>(R.id.subNavItemImage).setImageResource(item.resourceId)
        view.findViewById<TextView>(R.id.subNavItemTitle).text = item.title
        view.setOnClickListener {
            onLinkClicked(item.title, item.link, item.departmentId, item.depttypeId, null, false)
        }
    }

    override fun getViewType(): ViewType = ViewType.SUB_NAV_ITEM
}
