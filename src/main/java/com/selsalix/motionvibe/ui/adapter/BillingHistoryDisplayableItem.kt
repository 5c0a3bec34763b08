/*
 * Binds one billing record into its row. Rows match by the record's id and compare content by
 * equality of the whole record, so a changed record with the same id is updated in place.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.TextView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.BillingHistoryItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import java.text.NumberFormat
import java.util.Locale

/** One row of the member's billing history: date, description and amount. */
class BillingHistoryDisplayableItem(val item: BillingHistoryItem) : DiffUtilDisplayableItem {

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean =
        other is BillingHistoryDisplayableItem && other.item.id == item.id

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean =
        other is BillingHistoryDisplayableItem && other.item == item

    override fun bind(view: View) {
        // A missing date or description sets empty text, so a recycled view keeps nothing from an
        // earlier row.
        view.findViewById<TextView>(R.id.billingItemDate).text = item.date ?: ""
        view.findViewById<TextView>(R.id.billingItemDescription).text = item.description ?: ""
        // Formats with US currency rules whatever the device locale; an amount of 12.5 shows as
        // $12.50.
        view.findViewById<TextView>(R.id.billingItemAmount).text =
            NumberFormat.getCurrencyInstance(Locale.US).format(item.amount)
    }

    override fun getViewType(): ViewType = ViewType.BILLING_HISTORY
}
