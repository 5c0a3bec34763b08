package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.utils.NavigationSettings

/** The home screen: the header, the featured links and the member's classes. */
class HomeFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_home
    override val navigationSettings: NavigationSettings? = null

    private val adapter = DelegateAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.homeRecycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@HomeFragment.adapter
        }
        reload()
    }

    /** Loads the member's data again and shows it. */
    fun reload() {
    }
}
