/*
 * Binds an instructor row; rows match by picture URL and differ in content when the name changes
 * too.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

/** An instructor of a class: the picture (a URL, may be empty) shown round, and the name. */
class FitnessProImageDisplayableItem(
    val pic: String,
    val name: String
) : DiffUtilDisplayableItem {

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean =
        other is FitnessProImageDisplayableItem && other.pic == pic

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean =
        other is FitnessProImageDisplayableItem && other.pic == pic && other.name == name

    override fun bind(view: View) {
        val image = view.findViewById<ImageView>(R.id.fitnessProImage)
        // Visibility is set on both paths because a recycled view may have been hidden by a row
        // without a picture.
        if (pic.isNotEmpty()) {
            image.visibility = View.VISIBLE
            Glide.with(image).load(pic).circleCrop().into(image)
        } else {
            // Clearing any pending Glide load on the reused view first keeps an earlier row's
            // picture from landing in it later.
            Glide.with(image).clear(image)
            image.visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.fitnessProName).text = name
    }

    override fun getViewType(): ViewType = ViewType.FITNESS_PRO_IMAGE
}
