package com.selsalix.motionvibe.utils

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * How the activity's toolbar looks for a screen; 0 leaves a part as it is. [color] is the title's
 * colour value (not a resource).
 */
data class NavigationSettings(
    @StringRes val title: Int = 0,
    @DrawableRes val icon: Int = 0,
    @ColorRes val backgroundColor: Int = 0,
    @ColorRes val homeLogoResId: Int = 0,
    @ColorRes val statusBarColorResId: Int = 0,
    val color: Int = 0
)
