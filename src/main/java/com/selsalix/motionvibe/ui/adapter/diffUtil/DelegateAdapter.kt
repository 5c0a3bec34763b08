/*
 * One RecyclerView adapter for rows of mixed kinds: each row supplies its view type, layout,
 * binding and diff rules, and the adapter only maps positions to rows. Lists enter through
 * updateItems, which diffs them against the current rows and dispatches the changes; toList gives
 * callers a copy to edit and hand back.
 */
package com.selsalix.motionvibe.ui.adapter.diffUtil

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows [DiffUtilDisplayableItem]s, each in the layout of its view type. [updateItems] hands the
 * rows over and lets DiffUtil work out what changed.
 */
class DelegateAdapter : RecyclerView.Adapter<DelegateAdapter.ViewHolder>() {

    /**
     * A bare holder; rows look up their views in itemView on every bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private var items: List<DiffUtilDisplayableItem> = emptyList()

    fun updateItems(newItems: List<DiffUtilDisplayableItem>) {
        val oldItems = items
        /**
         * Copied, so later changes to the caller's list don't reach the adapter; it is swapped
         * before the diff so that getItemCount already reports the new size when the updates are
         * dispatched.
         */
        items = newItems.toList()
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldItems.size
            override fun getNewListSize() = items.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
                oldItems[oldPosition].isSameItem(items[newPosition])
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
                oldItems[oldPosition].isSameContent(items[newPosition])
            // The old row chooses the payload; a non-null one reaches the three-argument
            // onBindViewHolder.
            override fun getChangePayload(oldPosition: Int, newPosition: Int) =
                oldItems[oldPosition].getChangePayload(items[newPosition])
        }).dispatchUpdatesTo(this)
    }

    fun isEmpty(): Boolean = items.isEmpty()

    fun toList(): List<DiffUtilDisplayableItem> = items.toList()

    override fun getItemCount(): Int = items.size

    /**
     * The enum ordinal serves as the view type; onCreateViewHolder turns it back into the enum
     * through values() to pick the layout.
     */
    override fun getItemViewType(position: Int): Int = items[position].getViewType().ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(DiffUtilDisplayableItem.ViewType.values()[viewType].layoutId, parent, false)
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        items[position].bind(holder.itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payloads the row binds fully; otherwise only bindPartially runs, with every
        // payload collected for that position.
        if (payloads.isEmpty()) onBindViewHolder(holder, position)
        else items[position].bindPartially(holder.itemView, payloads)
    }
}
