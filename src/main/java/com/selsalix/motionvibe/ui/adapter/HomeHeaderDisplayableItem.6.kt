package com.selsalix.motionvibe.ui.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.res.Resources
import android.graphics.Matrix
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.isCurrentDateInBetween
import com.selsalix.motionvibe.utils.px
import java.util.Calendar

/**
 * Equality includes the two lambda properties, which compare by reference, so two items with equal
 * data but separately created callbacks are not equal.
 */
data class HomeHeaderDisplayableItem
    (
    val memberName: String,
    val checkInCount: Int?,
    val canShowBadge: Boolean,
    val canShowChallengePopup: Boolean = false,
    val isFirstCheckin: Boolean = false,
    val totalCheckinCount: Int? = null,
    private val onLinkClicked: (String, String, Int?, Int?, Int?, Boolean?) -> Unit,
    private val onAnimationFinished: (HomeHeaderPopupType) -> Unit,
) : DiffUtilDisplayableItem {

    // Not a constructor property, so equals, hashCode and copy ignore it. The popup fires at most
    // once per item instance, and a new instance starts with it reset.
    private var wasPopupShown = false

   private fun cropTopBackgroundImage(image: ImageView, resources: Resources) {
        image.setScaleType(ImageView.ScaleType.MATRIX)
        val matrix: Matrix = image.getImageMatrix()
        // Scales the drawable so its width matches the screen width. For example, a 540 px wide
        // drawable on a 1080 px screen gets scale 2.0. With MATRIX scale type the image is
        // anchored top-left, so any overflow is cut off at the bottom and right.
        val scale: Float = (resources.getDisplayMetrics().widthPixels.toFloat()) / (image.getDrawable().intrinsicWidth.toFloat())
        matrix.postScale(scale, scale)
        image.setImageMatrix(matrix)
    }

    private fun setCheckInText(imageCircleImageHolder: View) {
        val checkInString =
            imageCircleImageHolder.context.getString(
                R.string.home_profile_checkInCount,
                checkInCount ?: 0
            )
        val spannable = SpannableString(checkInString)
        // The span starts at the first occurrence of the count's digits in the formatted string. A
        // null count is searched as "0", matching the value formatted above.
        val startIndex = spannable.indexOf(checkInCount?.toString() ?: "0", 0)
        if (startIndex != -1) {
            // The span covers the digits plus one following character. For example, a count of 12
            // bolds three characters.
            val endIndex = startIndex + (checkInCount ?: 0).toString().length + 1
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                startIndex,
                endIndex,
                0
            )
        }
        imageCircleImageHolder.findViewById<TextView>(R.id.homeHeaderBurn).text = spannable
    }

    // Shows the check-in challenge badge that belongs to the current app flavor.
    private fun bindTotalCheckinCount(view: View) {
        when (Flavor.flavor) {
            Flavor.main, Flavor.lothair, Flavor.maxsweat -> {
                // Only this branch requires totalCheckinCount to be non-null. The other flavors
                // treat null as 0.
                if (canShowBadge && totalCheckinCount != null) {
                    view.findViewById<ConstraintLayout>(R.id.homeHeader100ClubContainer).visibility =
                        if (canShowBadge) View.VISIBLE else View.GONE
                    setup100ClubChallenge(view.findViewById<ConstraintLayout>(R.id.homeHeader100ClubContainer))
                }
            }

            Flavor.ymcainlandnw -> {
                if (canShowBadge) {
                    view.findViewById<ConstraintLayout>(R.id.homeHeader150ClubContainer).visibility =
                        View.VISIBLE
                    // true selects the 100-check-in branch, which swaps in the 100-club image
                    // inside the 150-club container.
                    setupUpHomeHeader150Club(view.findViewById<ConstraintLayout>(R.id.homeHeader150ClubContainer),true)
                }
            }

            Flavor.ffc -> {
                if (canShowBadge) {
                    view.findViewById<ConstraintLayout>(R.id.homeHeader150ClubContainer).visibility =
                        View.VISIBLE
                    setupUpHomeHeader150Club(view.findViewById<ConstraintLayout>(R.id.homeHeader150ClubContainer))
                }
            }

            Flavor.rupesi -> {
                if (canShowBadge) {
                    view.findViewById<ConstraintLayout>(R.id.club100MerritContainer).visibility =
                        View.VISIBLE
                    setup100ClubMerrit(view.findViewById<ConstraintLayout>(R.id.club100MerritContainer))
                }

            }

            Flavor.inspireAdvantage -> {
                // The badge appears only while the current date falls within this window, even
                // when canShowBadge is true.
                if (canShowBadge && isCurrentDateInBetween("04/16/2024", "06/01/2024")) {
                    view.findViewById<ConstraintLayout>(R.id.FFCChallengeContainer).visibility =
                        View.VISIBLE
                    setupFFCChallenge(view.findViewById<ConstraintLayout>(R.id.FFCChallengeContainer))
                }
            }

            else -> {}
        }
    }

    private fun setup100ClubMerrit(itemView : View) {
        // Multiplying and dividing by 100 leaves the count unchanged, so progress equals the raw
        // check-in count. For example, 42 check-ins gives 42.
        val requiredCheckinCount = (totalCheckinCount ?: 0) * 100 / 100
        // Reset first, because the animation below reads the current progress as its start value.
        // This makes every bind animate from 0.
        itemView.findViewById<ProgressBar>(R.id.homeHeader100ClubPbMerrit)?.progress = 0
        val pbAnimation = ObjectAnimator.ofInt(
            itemView.findViewById<ProgressBar>(R.id.homeHeader100ClubPbMerrit),
            "progress",
            itemView.findViewById<ProgressBar>(R.id.homeHeader100ClubPbMerrit)?.progress
                ?: 0,
            requiredCheckinCount
        )
        pbAnimation.duration = 2000
        pbAnimation.repeatCount = 0
        // With a 2000 ms delay and 2000 ms duration, the bar fills between 2 and 4 seconds after
        // start().
        pbAnimation.startDelay = 2000
        pbAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                super.onAnimationEnd(animation)
                // Only an exact count of 100 raises the popup, and only once per item because of
                // wasPopupShown.
                if (totalCheckinCount == 100) {
                    if (!wasPopupShown) {
                        wasPopupShown = true
                        onAnimationFinished(HomeHeaderPopupType.Club100)
                    }
                }
            }

        })
        pbAnimation.start()
        // The title pairs the count with the current calendar year on the device.
        itemView.findViewById<TextView>(R.id.homeHeader100ClubTitleMerrit)?.text = itemView.context.getString(R.string.home_150club_title,totalCheckinCount ?: 0,Calendar.getInstance().get(Calendar.YEAR).toString())
        itemView.findViewById<TextView>(R.id.homeHeader100ClubDescriptionMerrit)?.text =
            itemView.context.getString(R.string.home_100club_description,requiredCheckinCount.toString())

    }

    private fun setupFFCChallenge(itemView : View){
        itemView.findViewById<TextView>(R.id.homeHeaderHolidayHustleProgressText).text = itemView.context.getString(R.string.home_FFCChallenge_completed,totalCheckinCount ?: 0)
        // At 8 or more check-ins, the completion message replaces the description and the progress
        // text is hidden.
        if((totalCheckinCount ?: 0) >= 8){
            itemView.findViewById<TextView>(R.id.homeHeaderHolidayHustleDescription).text = "Congratulations! You've completed the Pilates Month challenge. We'll be in touch regarding your prize!"
            itemView.findViewById<TextView>(R.id.homeHeaderHolidayHustleProgressText).visibility = View.GONE
        }
        itemView.findViewById<ImageView>(R.id.homeHeaderHolidayHustleTapForDetails).setOnClickListener{
            onLinkClicked("Pilates Month Class Challenge", "http://fitness-club.example/pilates-month", null, null, null, false)
        }
    }

    private fun setupUpHomeHeader150Club(itemView: View, is100: Boolean = false) {

        if (!is100) {
            // Same percentage as the 100-club path. For example, 30 check-ins gives 30 * 100 / 150
            // = 20.
            val requiredCheckinCount = (totalCheckinCount ?: 0) * 100 / 150
            itemView.findViewById<ProgressBar>(R.id.homeHeader150ClubPb)?.progress = 0
            val pbAnimation = ObjectAnimator.ofInt(
                itemView.findViewById<ProgressBar>(R.id.homeHeader150ClubPb),
                "progress",
                itemView.findViewById<ProgressBar>(R.id.homeHeader150ClubPb)?.progress
                    ?: 0,
                requiredCheckinCount
            )
            pbAnimation.duration = 2000
            pbAnimation.repeatCount = 0
            pbAnimation.startDelay = 2000
            pbAnimation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    super.onAnimationEnd(animation)
                    if (totalCheckinCount == 150) {
                        if (!wasPopupShown) {
                            wasPopupShown = true
                            onAnimationFinished(HomeHeaderPopupType.Club150)
                        }
                    }
                }

            })
            pbAnimation.start()
            itemView.findViewById<TextView>(R.id.homeHeader150ClubTitle)?.text =
                itemView.context.getString(
                    R.string.home_150club_title,
                    totalCheckinCount,
                    Calendar.getInstance().get(Calendar.YEAR).toString()
                )
            itemView.findViewById<TextView>(R.id.homeHeader150ClubDescription)?.text =
                itemView.context.getString(
                    R.string.home_150club_description,
                    requiredCheckinCount.toString()
                )
        } else {
            // As in the Merrit setup, progress here equals the raw check-in count.
            val requiredCheckinCount = (totalCheckinCount ?: 0) * 100 / 100
            itemView.findViewById<ProgressBar>(R.id.homeHeader150ClubPb)?.progress = 0
            itemView.findViewById<ImageView>(R.id.homeHeader150ClubImage).apply {
                setImageDrawable(
                    ContextCompat.getDrawable(
                        this.context,
                        R.drawable.ic_100club
                    )
                )
                // The cast requires the image's parent to be a ConstraintLayout. Any other parent
                // throws ClassCastException.
                val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                layoutParams.height = 60.px.toInt()
                layoutParams.width = 60.px.toInt()
                setLayoutParams(
                   layoutParams
                )
            }
            val pbAnimation = ObjectAnimator.ofInt(
                itemView.findViewById<ProgressBar>(R.id.homeHeader150ClubPb),
                "progress",
                itemView.findViewById<ProgressBar>(R.id.homeHeader150ClubPb)?.progress
                    ?: 0,
                requiredCheckinCount
            )
            pbAnimation.duration = 2000
            pbAnimation.repeatCount = 0
            pbAnimation.startDelay = 2000
            pbAnimation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    super.onAnimationEnd(animation)
                    if (totalCheckinCount == 100) {
                        if (!wasPopupShown) {
                            wasPopupShown = true
                            onAnimationFinished(HomeHeaderPopupType.Club100)
                        }
                    }
                }

            })
            pbAnimation.start()
            itemView.findViewById<TextView>(R.id.homeHeader150ClubTitle)?.text =
                itemView.context.getString(
                    R.string.home_150club_title,
                    totalCheckinCount ?: 0,
                    Calendar.getInstance().get(Calendar.YEAR).toString()
                )
            itemView.findViewById<TextView>(R.id.homeHeader150ClubDescription)?.text =
                itemView.context.getString(
                    R.string.home_100club_description,
                    requiredCheckinCount.toString()
                )
        }
    }

    private fun setup100ClubChallenge(itemView: View) {
        val is150Club = Flavor.flavor == Flavor.ymcainlandnw
        val challengeNumber = if (is150Club) 150 else 100
        if (is150Club) {
            itemView.findViewById<ImageView>(R.id.homeHeader100ClubImage).apply {
                setImageDrawable(
                    ContextCompat.getDrawable(
                        this.context,
                        R.drawable.ic_150_club_progress
                    )
                )
                // Same precondition: the image must sit directly in a ConstraintLayout.
                val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                layoutParams.height = 75.px.toInt()
                layoutParams.width = 75.px.toInt()
                setLayoutParams(
                    layoutParams
                )

                this.setPadding(2.px.toInt(), 2.px.toInt(), 0, 0)
            }
        }
        // Progress is a percentage of the target, and integer division truncates it. For example,
        // 75 of 150 gives 50, and 149 of 150 gives 99.
        val requiredCheckinCount = (totalCheckinCount ?: 0) * 100 / challengeNumber
        itemView.findViewById<ProgressBar>(R.id.homeHeader100ClubPb)?.progress = 0
        val pbAnimation = ObjectAnimator.ofInt(
            itemView.findViewById<ProgressBar>(R.id.homeHeader100ClubPb),
            "progress",
            itemView.findViewById<ProgressBar>(R.id.homeHeader100ClubPb)?.progress
                ?: 0,
            requiredCheckinCount
        )
        pbAnimation.duration = 2000
        pbAnimation.repeatCount = 0
        pbAnimation.startDelay = 2000
        pbAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                super.onAnimationEnd(animation)
                // Fires only on an exact match with the target. A count of 101 or 151 never
                // triggers the popup.
                if (totalCheckinCount == challengeNumber) {
                    // This popup is also suppressed while canShowChallengePopup is true. It
                    // reports Club100 whatever challengeNumber is.
                    if (!wasPopupShown && !canShowChallengePopup) {
                        wasPopupShown = true
                        onAnimationFinished(HomeHeaderPopupType.Club100)
                    }
                }
            }

        })
        pbAnimation.start()
        // totalCheckinCount is non-null on this path because the only caller checks it, so
        // toString never yields "null" here.
        itemView.findViewById<TextView>(R.id.homeHeader100ClubTitle)?.text =
            itemView.context.getString(
                R.string.home_150club_title,
                totalCheckinCount.toString(),
                Calendar.getInstance().get(Calendar.YEAR).toString()
            )
        val descriptionId =
            if (is150Club) R.string.home_150club_description else R.string.home_100club_description
        itemView.findViewById<TextView>(R.id.homeHeader100ClubDescription)?.text =
            itemView.context.getString(descriptionId, requiredCheckinCount.toString())
    }

    }
