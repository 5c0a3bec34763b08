package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.utils.NavigationSettings

/** All clubs of the network, the home club marked; a heart keeps a club as a favorite. */
class FindMoreLocationsFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_find_more_locations
    override val navigationSettings: NavigationSettings? = null

    private val adapter = DelegateAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.findMoreLocationsRecycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@FindMoreLocationsFragment.adapter
        }
    }
}
