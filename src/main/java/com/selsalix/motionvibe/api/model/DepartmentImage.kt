package com.selsalix.motionvibe.api.model

import androidx.annotation.DrawableRes

/** A tile of the club menu: a title and drawable with the booking link that the tile opens. */
class DepartmentImage(
    val title: String,
    @DrawableRes val resourceId: Int,
    val link: String,
    val departmentId: Int = 0,
    val depttypeId: Int = 0
) {
    val departmentID: Int get() = departmentId

    companion object {
        const val DEPARTMENT_ID_STC = 7
        const val DEPARTMENT_ID_STR = 8
        const val DEPARTMENT_ID_CYCLING = 9
        const val DEPARTMENT_ID_FUNCTIONAL_FITNESS = 11
        const val DEPARTMENT_ID_GROUP_CYCLING = 12
    }
}
