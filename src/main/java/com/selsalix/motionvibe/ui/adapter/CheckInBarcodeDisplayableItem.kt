/*
 * Binds a check-in card for one family member: a front face shows a CODE_39 barcode of the member
 * id, and a back face holds an editable id field. bind picks a logo, button visibility and tier
 * styling by build flavor, then wires two buttons. Manage copies the current id into the input and
 * fades to the back face; save fades back and, if the input changed, reports the new id through
 * onSaveMemberId and redraws the barcode. Both handlers share one local memberId, so a saved edit
 * becomes the baseline for the next comparison.
 */
package com.selsalix.motionvibe.ui.adapter

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.FamilyMember
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.animateAlpha
import com.selsalix.motionvibe.utils.hideKeyboard
import com.selsalix.motionvibe.utils.logError
import com.selsalix.motionvibe.utils.px
import com.selsalix.motionvibe.utils.uppercaseLetters

/**
 * appUserType and memberType are read only in the fitnessformula branch of bind; onSaveMemberId
 * receives the bound member and the edited id text.
 */
class CheckInBarcodeDisplayableItem(
            private val familyMember: FamilyMember,
            private val appUserType: String,
            private val memberType: String,
            private val onSaveMemberId: (FamilyMember, String) -> Unit
        ) :
    DiffUtilDisplayableItem {

    override fun getViewType(): ViewType = ViewType.BARCODE_NEW

    /**
     * Both identity checks return false whatever other is, so this item never reports matching any
     * other item, by identity or by content.
     */
    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return false
    }

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return false
    }

    override fun bind(itemView: View) {
        val logoRes =
            when (Flavor.flavor) {
                Flavor.copperminefitness -> R.drawable.checkin_card_logo_coppermine
                Flavor.onelifegoogle -> R.drawable.onelife_new_logo
                else -> R.drawable.ic_logo_nav
            }
        itemView.findViewById<ImageView?>(R.id.barcodeFrontViewLogo)?.setImageResource(logoRes)
        // The checkinManage visibility set here can be overridden later in bind by the villasport
        // and fitnessformula branches, which run afterwards.
        itemView.findViewById<Button>(R.id.checkinManage).visibility =
            when (Flavor.flavor) {
                Flavor.cambridgegroup,
                Flavor.headwaters -> {
                    itemView.findViewById<TextView>(R.id.barcodeText).apply {
                        // Converts 10dp to pixels for the new bottom padding, e.g. 20px at density
                        // 2.0; the other three paddings are kept as they were.
                        val newBottomPadding =
                            TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    10F,
                                    resources.displayMetrics
                                )
                                .toInt()
                        setPadding(this.paddingLeft, paddingTop, paddingRight, newBottomPadding)
                    }
                    View.GONE
                }
                else -> View.VISIBLE
            }
        // This var is captured by both click listeners below, so an id saved through barcodeSave
        // replaces it for later manage clicks and comparisons.
        var memberId = familyMember.memberId.toString()
        itemView.findViewById<TextView>(R.id.checkinName).text =
            itemView.resources.getString(
                R.string.club_activity_checkin_barcode_fullname,
                familyMember.firstName,
                familyMember.lastName
            )
        setupBarcode(itemView, memberId)
        itemView.findViewById<Button>(R.id.checkinManage).setOnClickListener {
            // Prefills the input with the last saved id each time manage is tapped, discarding any
            // unsaved text left from an earlier edit.
            itemView.findViewById<EditText>(R.id.barcodeInput).setText(memberId)
            itemView.findViewById<LinearLayout>(R.id.barcodeBackView).isVisible = true
            itemView.findViewById<LinearLayout>(R.id.barcodeBackView).animateAlpha(
                1f,
                { itemView.findViewById<LinearLayout>(R.id.barcodeBackView).isVisible = true }
            )
            itemView.findViewById<LinearLayout>(R.id.barcodeFrontView).animateAlpha(
                0f,
                onAnimationEnd = {
                    itemView.findViewById<LinearLayout>(R.id.barcodeFrontView).isInvisible = true
                    itemView.findViewById<Button>(R.id.checkinManage).isEnabled = false
                }
            )
        }

        itemView.findViewById<Button>(R.id.barcodeSave).setOnClickListener {
            // Focus is cleared and the keyboard hidden before the fade, so the input on the back
            // face is no longer focused once it is gone.
            itemView.findViewById<EditText>(R.id.barcodeInput).clearFocus()
            itemView.hideKeyboard()
            itemView.findViewById<LinearLayout>(R.id.barcodeFrontView).animateAlpha(
                1f,
                {
                    itemView.findViewById<LinearLayout>(R.id.barcodeFrontView).isVisible = true
                    itemView.findViewById<Button>(R.id.checkinManage).isEnabled = true
                }
            )
            itemView.findViewById<LinearLayout>(R.id.barcodeBackView).animateAlpha(
                0f,
                onAnimationEnd = { itemView.findViewById<LinearLayout>(R.id.barcodeBackView).isGone = true }
            )
            // The callback and barcode redraw run only when the text differs from the current id;
            // saving unchanged text only flips the faces.
            if (memberId !=
                    itemView.findViewById<EditText>(R.id.barcodeInput).text.toString()) {
                memberId =
                    itemView.findViewById<EditText>(R.id.barcodeInput).text.toString()
                onSaveMemberId.invoke(familyMember, memberId)
                setupBarcode(itemView, memberId)
            }
        }

        when (Flavor.flavor) {
            Flavor.onelifegoogle -> {
                val colorAndLabel =
                    when (familyMember.appUserType ?: "") {
                        "Premier" -> {
                            Pair(Color.parseColor("#32a1cc"), "Premier\nmember")
                        }
                        "Ultimate" -> {
                            Pair(Color.parseColor("#ed8435"), "Ultimate\nmember")
                        }
                        "Basic" -> {
                            Pair(Color.parseColor("#000000"), "Basic\nmember")
                        }
                        else -> {
                            Pair(Color.parseColor("#000000"), "")
                        }
                    }
                val color = ColorStateList.valueOf(colorAndLabel.first)
                itemView.findViewById<ConstraintLayout>(R.id.barcodeFrontViewTopContainer)
                    .backgroundTintList = color
                itemView.findViewById<TextView>(R.id.barcodeAppUserType).apply {
                    isVisible = true
                    text = colorAndLabel.second
                }
            }
            Flavor.villasport -> {
                itemView.findViewById<Button>(R.id.checkinManage).isInvisible = true
            }
            else -> {}
        }
        // Comparisons are lowercased, so "Pool" or "POOL" both count as pool; for gympass members
        // the barcode, its text, the input and the manage button are all hidden.
        if (Flavor.flavor == Flavor.fitnessformula) {
            val isPool = appUserType.lowercase() == "pool"
            val isGymPass = memberType.lowercase() == "gympass"

            itemView.findViewById<TextView>(R.id.ffcPoolAccessBanner).isVisible = isPool
            itemView.findViewById<ImageView>(R.id.barcodeImage).isVisible = !isGymPass
            itemView.findViewById<Button>(R.id.checkinManage).isVisible = !isGymPass
            itemView.findViewById<TextView>(R.id.barcodeText).isVisible = !isGymPass
            itemView.findViewById<EditText>(R.id.barcodeInput).isVisible = !isGymPass
        }
        // Clicking manage and then save fills the input with memberId and flips back; since the
        // input then equals memberId, the save handler's comparison matches and onSaveMemberId is
        // not invoked during bind.
        itemView.findViewById<Button>(R.id.checkinManage).performClick()
        itemView.findViewById<Button>(R.id.barcodeSave).performClick()
    }
    private fun setupBarcode(itemView: View, memberId: String) {
        val multiFormatWriter = MultiFormatWriter()
        try {
            // In landscape the barcode image is capped at 80dp tall, e.g. 160px at density 2.0,
            // while the bitmap itself is still encoded 132dp tall.
            if (itemView.resources.configuration.orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                itemView.findViewById<ImageView>(R.id.barcodeImage).maxHeight =
                    TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            80F,
                            itemView.resources.displayMetrics
                        )
                        .toInt()
            }
            // The text is set before encoding, so if encoding throws, the label shows the new id
            // while the image keeps its previous bitmap.
            itemView.findViewById<TextView>(R.id.barcodeText).text =
                memberId.uppercaseLetters()
            // Encodes the uppercaseLetters form of the id, the same string shown in barcodeText,
            // with a requested height of 132dp in pixels, e.g. 264px at density 2.0.
            val bitMatrix =
                multiFormatWriter.encode(
                    memberId.uppercaseLetters(),
                    BarcodeFormat.CODE_39,
                    643.px.toInt(),
                    TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            132F,
                            itemView.resources.displayMetrics
                        )
                        .toInt()
                )
            val barcodeEncoder = BarcodeEncoder()
            val bitmap = barcodeEncoder.createBitmap(bitMatrix)
            itemView.findViewById<ImageView>(R.id.barcodeImage).setImageBitmap(bitmap)
        } catch (e: WriterException) {
            itemView.logError(e)
        } catch (e: IllegalArgumentException) {
            itemView.logError(e)
        }
    }
}
