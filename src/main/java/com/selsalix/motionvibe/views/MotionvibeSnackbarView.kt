/*
 * Custom Snackbar content that inflates its own layout and exposes the title, subtitle, image and
 * root views for callers to fill. As a ContentViewCallback it lets the Material Snackbar trigger
 * its entry animation.
 */
package com.selsalix.motionvibe.views

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.snackbar.ContentViewCallback
import com.selsalix.motionvibe.R

class MotionvibeSnackbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr),
    ContentViewCallback {

    lateinit var title: TextView
    lateinit var subTitle: TextView
    lateinit var img: ImageView
    lateinit var layRoot: ConstraintLayout

    init {
        inflate(context, R.layout.snackbar_motionvibe_layout, this)
        // Keeps the image's overshoot past full size from being clipped at the padding edge.
        clipToPadding = false

        title = findViewById<TextView>(R.id.snackBarTitle)
        subTitle = findViewById<TextView>(R.id.snackBarSubtitle)
        img = findViewById<ImageView>(R.id.snackbarImg)
        layRoot = findViewById<ConstraintLayout>(R.id.snackbarRoot)
    }

    /**
     * The image grows from nothing to full size with an overshoot over a fixed 500 ms, starting at
     * once whatever delay and duration the Snackbar passes.
     */
    override fun animateContentIn(delay: Int, duration: Int) {
        val snackbarImg = findViewById<ImageView>(R.id.snackbarImg)
        val scaleX: ObjectAnimator =
            ObjectAnimator.ofFloat(snackbarImg, View.SCALE_X, 0.0f, 1.0f)
        val scaleY: ObjectAnimator =
            ObjectAnimator.ofFloat(snackbarImg, View.SCALE_Y, 0.0f, 1.0f)
        val group = AnimatorSet().apply {
            interpolator = OvershootInterpolator()
            this.duration = 500
            playTogether(scaleX, scaleY)
        }
        group.start()
    }

    override fun animateContentOut(delay: Int, duration: Int) {
    }
}
