package com.selsalix.motionvibe.ui.adapter.diffUtil

import android.view.View
import androidx.annotation.LayoutRes
import com.selsalix.motionvibe.R

/**
 * A row of a [DelegateAdapter]: it says which layout it needs, binds itself into it and tells
 * DiffUtil whether another row is the same item and has the same content.
 */
interface DiffUtilDisplayableItem {

    enum class ViewType(@LayoutRes val layoutId: Int) {
        HOME_HEADER(R.layout.item_home_header),
        CLUB_HOURS(R.layout.item_club_hours),
        FEATURED_LINK(R.layout.item_featured_link),
        SCHEDULE_ITEM(R.layout.item_schedule),
        BARCODE_NEW(R.layout.item_checkin_barcode),
        FIND_MORE_LOCATIONS_HOMECLUB(R.layout.item_find_more_locations),
        SUB_NAV_ITEM(R.layout.item_sub_nav),
        PROMOTION(R.layout.item_promotion),
        APP_BANNER(R.layout.item_app_banner),
        ACCOUNT_LINK(R.layout.item_account_link),
        CHECKABLE_CLUB(R.layout.item_checkable_club),
        CLUB_HOURS_INFO_REDESIGN(R.layout.item_club_hours_info_redesign),
        PROGRESS(R.layout.item_progress),
        FITNESS_PRO_IMAGE(R.layout.item_fitness_pro_image),
        BILLING_HISTORY(R.layout.item_billing_history)
    }

    fun getViewType(): ViewType

    fun bind(view: View)

    /** Applies the payloads that an update of this row carries (see [getChangePayload]). */
    fun bindPartially(view: View, payload: List<Any>) {}

    fun isSameItem(other: DiffUtilDisplayableItem): Boolean

    fun isSameContent(other: DiffUtilDisplayableItem): Boolean

    /** What changed between this row and [item], the new one; null rebinds the whole row. */
    fun getChangePayload(item: DiffUtilDisplayableItem): Any? = null
}
