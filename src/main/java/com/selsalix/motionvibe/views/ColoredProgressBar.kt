/*
 * A spinner that tints its indeterminate drawable and offers two ways to toggle visibility. show
 * and hide post an immediate visibility change, while delayedShow and delayedHide appear only
 * after MIN_DELAY and stay for at least MIN_SHOW_TIME, so brief work never flashes the spinner.
 * mIsShown holds the requested state, mStartTime the moment the bar became visible (-1 when it is
 * not), and mIsAttachedToWindow decides whether callbacks can be posted. The attach and detach
 * overrides keep these three consistent across window changes.
 */
package com.selsalix.motionvibe.views

import android.content.Context
import android.graphics.PorterDuff
import android.os.SystemClock
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.ProgressInterface

class ColoredProgressBar : ProgressBar, ProgressInterface {
    private var progressColor = 0

    constructor(context: Context) : super(context) {
        mIsShown = visibility == VISIBLE
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mIsShown = visibility == VISIBLE
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, @AttrRes defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Each constructor seeds mIsShown from the current visibility.
        mIsShown = visibility == VISIBLE
        init(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        @AttrRes defStyleAttr: Int,
        @StyleRes defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        mIsShown = visibility == VISIBLE
        init(context, attrs)
    }

    /**
     * The color comes from the progressColor attribute, falling back to colorPrimary; recycle runs
     * in finally so the TypedArray is released even if reading fails.
     */
    internal fun init(context: Context, attrs: AttributeSet?) {
        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ColoredProgressBar,
            0, 0
        )

        try {
            progressColor = a.getColor(
                R.styleable.ColoredProgressBar_progressColor,
                ContextCompat.getColor(context, R.color.colorPrimary)
            )
        } finally {
            a.recycle()
        }

        // SRC_IN keeps the drawable's shape and alpha but replaces its color.
        indeterminateDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_IN)
    }

    fun setProgressColor(color: Int) {
        progressColor = color
        indeterminateDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_IN)
    }


    /**
     * These post to the view's message queue, so visibility changes on the UI thread and skips the
     * delay and minimum-time rules.
     */
    override fun show() {
        post {
            this.visibility = VISIBLE
        }

    }

    override fun hide() {
        post {
            this.visibility = GONE
        }

    }

    private val MIN_SHOW_TIME = 500L // ms
    private val MIN_DELAY = 500L // ms

    /**
     * Set only by mDelayedShow; -1 means the bar is not visible through the delayed path.
     */
    var mStartTime = -1L

    private var mIsAttachedToWindow = false
    private var mIsShown = false

    private val mDelayedHide = Runnable {
        visibility = GONE
        mStartTime = -1L
    }

    private val mDelayedShow = Runnable {
        mStartTime = SystemClock.uptimeMillis()
        visibility = VISIBLE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mIsAttachedToWindow = true
        // A show requested while detached had nothing posted, so it is scheduled here once
        // attached.
        if (mIsShown && (visibility != VISIBLE)) {
            postDelayed(mDelayedShow, MIN_DELAY)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mIsAttachedToWindow = false
        removeCallbacks(mDelayedHide)
        removeCallbacks(mDelayedShow)

        // Pending callbacks were just removed, so a bar asked to hide that had already appeared is
        // hidden at once.
        if (!mIsShown) {
            if (mStartTime != -1L) {
                visibility = GONE
            }
        }

        mStartTime = -1L

    }


    fun delayedHide() {
        if (!mIsShown) {
            return
        }
        mIsShown = false
        if (mIsAttachedToWindow) {
            removeCallbacks(mDelayedShow)
        }
        // Example: shown at uptime 1000 and hidden at 1200 gives diff 200, so the hide runs 300 ms
        // later and the bar stays 500 ms in total.
        val diff = SystemClock.uptimeMillis() - mStartTime
        if (mStartTime != -1L && diff < MIN_SHOW_TIME) {
            postDelayed(mDelayedHide, MIN_SHOW_TIME - diff)
        } else {
            visibility = GONE
            mStartTime = -1L
        }
    }

    fun delayedShow() {
        if (mIsShown) {
            return
        }
        mIsShown = true
        if (mIsAttachedToWindow) {
            removeCallbacks(mDelayedHide)
            // Only schedules a show if the bar is not already visible; when detached nothing is
            // posted and onAttachedToWindow does it.
            if (mStartTime == -1L) {
                postDelayed(mDelayedShow, MIN_DELAY)
            }
        }
    }
}
