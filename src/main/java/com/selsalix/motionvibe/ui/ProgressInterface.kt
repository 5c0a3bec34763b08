package com.selsalix.motionvibe.ui

/**
 * What shows that work is going on, such as the activity's [com.selsalix.motionvibe.views.ColoredProgressBar].
 */
interface ProgressInterface {
    fun show()
    fun hide()
}
