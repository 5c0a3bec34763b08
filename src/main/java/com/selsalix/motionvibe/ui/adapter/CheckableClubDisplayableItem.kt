/*
 * Binds a club row with a check box. The checked state lives in isItemChecked, not in the view, so
 * a recycled view takes the state of the row it now shows.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

/**
 * A club to choose as the home club. A tap checks this row and tells the listener, which unchecks
 * the other rows.
 */
class CheckableClubDisplayableItem(
    val organization: Organization,
    private val clubCheckedChangeListener: (Organization) -> Unit
) : DiffUtilDisplayableItem {

    /**
     * Read by bind and isSameContent; a tap sets it to true, and nothing here sets it back to
     * false.
     */
    var isItemChecked: Boolean = false

    /**
     * Rows match by organization id, so a row whose check changes is updated rather than moved.
     */
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean =
        other is CheckableClubDisplayableItem && other.organization.organizationID == organization.organizationID

    /**
     * The check state takes part, so flipping isItemChecked and handing the list to updateItems
     * rebinds the row.
     */
    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean =
        other is CheckableClubDisplayableItem && other.organization == organization &&
                other.isItemChecked == isItemChecked

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.checkableClubName).text = organization.organizationName
        val check = view.findViewById<CheckBox>(R.id.checkableClubCheck)
        check.isChecked = isItemChecked
        // The listener sits on the whole row, and a tap only ever checks; tapping a checked row
        // checks it again and calls the listener once more.
        view.setOnClickListener {
            isItemChecked = true
            check.isChecked = true
            clubCheckedChangeListener(organization)
        }
    }

    override fun getViewType(): ViewType = ViewType.CHECKABLE_CLUB
}
