/*
 * A placeholder row with nothing to bind; any two progress rows count as the same item with the
 * same content, so DiffUtil reports no change between them.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

/** A spinner row shown while a list loads. */
class ProgressDisplayableItem : DiffUtilDisplayableItem {

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean = other is ProgressDisplayableItem

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean = other is ProgressDisplayableItem

    override fun bind(view: View) {}

    override fun getViewType(): ViewType = ViewType.PROGRESS
}
