package com.selsalix.motionvibe.ui.fragment

import androidx.fragment.app.Fragment
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.utils.NavigationSettings

/** The member's account data, to read and edit. */
class AccountInfoFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_account_info_native
    override val navigationSettings: NavigationSettings? = null

    companion object {
        fun getInstance(): Fragment = AccountInfoFragment()
    }
}
