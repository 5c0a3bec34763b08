package com.selsalix.motionvibe.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The round, indeterminate progress view of the billing history. */
class MVCircularProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ProgressBar(context, attrs)
