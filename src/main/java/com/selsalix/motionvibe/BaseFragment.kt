package com.selsalix.motionvibe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selsalix.motionvibe.api.AppService
import com.selsalix.motionvibe.firebase.Analytics
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.ObservedPreferences
import com.selsalix.motionvibe.utils.UserPreferences
import io.reactivex.disposables.CompositeDisposable

/**
 * A screen of the app: its view comes from [layoutId], and the activity's toolbar from
 * [navigationSettings] (null: no toolbar) when it fills MainActivity's screen area.
 * Subscriptions added to [disposable] end with the view.
 */
abstract class BaseFragment : Fragment() {

    abstract val layoutId: Int

    abstract val navigationSettings: NavigationSettings?

    /** Reports the screen to [analytics] when its view is made. */
    open fun trackAnalytics() {}

    private val app: App get() = requireActivity().application as App

    val analytics: Analytics get() = app.analytics

    val appService: AppService get() = app.appService

    val observedPreferences: ObservedPreferences get() = app.observedPreferences

    val userPrefs: UserPreferences by lazy { UserPreferences(requireContext()) }

    val disposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (parentFragment == null && id == R.id.mainContainer) (activity as? MainActivity)?.setNavigation(navigationSettings)
        trackAnalytics()
    }

    override fun onDestroyView() {
        disposable.clear()
        super.onDestroyView()
    }
}
