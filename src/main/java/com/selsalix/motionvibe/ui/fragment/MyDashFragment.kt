/*
 * Hosts the dashboard screen: a ViewPager2 with two titled tabs and a settings popup that offers
 * Logout and About. onViewCreated loads the stored user into the user field, and the logout path
 * reads it later. Logout clears the saved credentials and bucks data. A token session is then
 * cleared locally at once, and any other session calls the server logout first. Both routes finish
 * the activity and open LoginActivity. The Rx subscription is added to disposable. About hides the
 * bottom navigation, and AboutUsFragment restores it.
 */
package com.selsalix.motionvibe.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.MenuInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.PopupMenu
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.LoginActivity
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.FFCBucksData
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.api.model.logOut
import com.selsalix.motionvibe.firebase.Analytics
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.MyDashViewPagerAdapter
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.attachProgressInterface
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.rxkotlin.addTo

/**
 * Hilt generates Hilt_MyDashFragment as a subclass of BaseFragment, so this class keeps
 * BaseFragment's behaviour and also gets field injection.
 */
@AndroidEntryPoint(BaseFragment::class)
class MyDashFragment : Hilt_MyDashFragment() {

    companion object {
        fun getInstance(): MyDashFragment {
            return MyDashFragment()
        }
    }

    override val layoutId: Int = R.layout.fragment_ffc_my_dash
    override val navigationSettings: NavigationSettings? = null

    /**
     * Stays null until onViewCreated. If no user is stored, the Logout item is still consumed
     * (returns true) but does nothing.
     */
    private var user: User? = null

    override fun trackAnalytics(){
        analytics.trackEvent(
            Analytics.AnalyticsEvent(
                Analytics.ScreenName.MY_DASH, Analytics.ScreenClass.MA
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        user = User.get(requireContext())

        val viewPager = view.findViewById<ViewPager2>(R.id.my_dash_viewpager)
        viewPager.adapter = MyDashViewPagerAdapter(this)
        // Swiping is turned off, so pages change only through the tabs.
        viewPager.isUserInputEnabled = false
        // ViewPager2 does not save or restore its own state, so a recreated view starts again on
        // the first page.
        viewPager.isSaveEnabled = false
        // Tab titles come from the position. Positions other than 0 and 1 get a null title.
        TabLayoutMediator(
            view.findViewById<TabLayout>(R.id.my_dash_tab_layout),
            view.findViewById<ViewPager2>(R.id.my_dash_viewpager)
        ) { tab, position ->
            tab.text = when (position) {
                0 -> "Dashboard"
                1 -> "Account"
                else -> null
            }
        }.attach()

        view.findViewById<ImageView>(R.id.settings).setOnClickListener { showPopup(it) }
    }

    private fun showPopup(v: View) {
        val popup = PopupMenu(v.context, v)
        val inflater: MenuInflater = popup.menuInflater
        inflater.inflate(R.menu.menu_profile, popup.menu)
        // Returns true for the two handled item ids so the popup treats them as consumed, and
        // false for any other id.
        popup.setOnMenuItemClickListener { item ->

            when (item.itemId) {
                R.id.profileMenuLogout -> {
                    user?.let { logout(it) }
                    true
                }

                R.id.profileMenuAbout -> {
                    showAbout()
                    true
                }

                else -> false
            }
        }
        popup.show()
    }

    private fun logout(user: User) {
        userPrefs.loginPassword = null
        userPrefs.loginUsername = null
        // Resets the stored bucks data to zero and an empty string, so nothing from the old
        // session remains in the observed preferences.
        observedPreferences.ffcBucksData = FFCBucksData(0, "")

        // A token session has no server logout here. The flag is turned off and the local user is
        // cleared directly.
        if (userPrefs.isUsingToken) {
            userPrefs.isUsingToken = false
            User.clear(requireContext())
            requireActivity().finish()
            startActivity(Intent(activity, LoginActivity::class.java))
        } else {
        // The stored user is cleared before the login screen opens. On failure, the error also
        // goes to Crashlytics.
        user.logOut(appService, requireContext())
            .attachProgressInterface(activity as ProgressInterface)
            .subscribe({
                User.clear(requireContext())
                requireActivity().finish()
                startActivity(Intent(activity, LoginActivity::class.java))
            }, {
                // The failure handler ends exactly like the success handler, so a failed server
                // logout still signs the user out on the device.
                User.clear(requireContext())
                FirebaseCrashlytics.getInstance().recordException(it)
                requireActivity().finish()
                startActivity(Intent(activity, LoginActivity::class.java))
            }).addTo(disposable)
        }
    }

    /**
     * The host must be MainActivity, because the cast throws otherwise. The bottom navigation
     * hidden here is shown again by AboutUsFragment.onDestroyView.
     */
    private fun showAbout(){
        (requireActivity() as MainActivity).navigateToAboutUs()
        (requireActivity() as MainActivity).showBottomNavigation(false)
    }

}
