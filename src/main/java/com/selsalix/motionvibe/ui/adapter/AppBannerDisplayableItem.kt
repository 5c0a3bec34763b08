package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

/**
 * A closable app banner of the home header. onClose takes part in equals, and each banner gets a
 * lambda of its own, so two banners are never equal; the rows are told apart by title, and their
 * content by title and text.
 */
data class AppBannerDisplayableItem(
    val title: String?,
    val text: String?,
    val onClose: () -> Unit
) : DiffUtilDisplayableItem {

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return other is AppBannerDisplayableItem && other.title == title
    }

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return other is AppBannerDisplayableItem && other.title == title && other.text == text
    }

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.appBannerTitle).text = title
        view.findViewById<TextView>(R.id.appBannerText).text = text
        view.findViewById<ImageButton>(R.id.appBannerClose).setOnClickListener { onClose() }
    }

    override fun getViewType(): ViewType = ViewType.APP_BANNER
}
