package com.selsalix.motionvibe.ui.fragment.account

import androidx.fragment.app.Fragment
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.utils.NavigationSettings

/** The member's billing history for a range of dates. */
class NativeBillingFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_billing_history
    override val navigationSettings: NavigationSettings? = null

    companion object {
        fun getInstance(): Fragment = NativeBillingFragment()
    }
}
