/*
 * Shows the about screen with the app name and version, colouring those texts so they stay
 * readable over the splash background. onViewCreated sets the status bar, picks the text colour,
 * applies it to three TextViews and then fills in the name and version text. The colour comes from
 * the build flavor, or for other flavors from a Palette sample of the splash image checked with
 * isColorDark. onDestroyView shows the bottom navigation again, which MyDashFragment's showAbout
 * hides before opening this screen.
 */
package com.selsalix.motionvibe.ui.fragment

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.palette.graphics.Palette
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.firebase.Analytics
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.setStatusBar

class AboutUsFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_about_us

    override val navigationSettings = NavigationSettings(
        title = R.string.about,
        icon = R.drawable.ic_up_arrow,
        backgroundColor = R.color.colorPrimary
    )

    override fun trackAnalytics(){
        analytics.trackEvent(
            Analytics.AnalyticsEvent(
                Analytics.ScreenName.ABOUT_US, Analytics.ScreenClass.MA
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().window.setStatusBar(
            requireContext(),
            R.color.nativeBlack
        )

        // Pick a text colour that stays readable on the splash background
        val textColor = when(Flavor.flavor) {
            Flavor.mossa, Flavor.balancegym -> {
                Color.WHITE
            }
            Flavor.transformationsfitness -> {
                Color.BLACK
            }
            else -> {
                // The splash image is decoded on every view creation, and generate() runs
                // synchronously, so the palette is computed on this thread before any colour is
                // set.
                val bitmap = BitmapFactory.decodeResource(requireContext().resources, R.drawable.bg_splash)
                val vibrantSwatch = Palette.Builder(bitmap).generate().vibrantSwatch
                // Black text is chosen only when a vibrant swatch exists and its title text colour
                // is dark. If the image has no vibrant swatch, the text falls back to white.
                if (vibrantSwatch != null && isColorDark(vibrantSwatch.titleTextColor)) {
                    Color.BLACK
                } else {
                    Color.WHITE
                }
            }
        }

        view.findViewById<TextView>(R.id.aboutAppName).setTextColor(textColor)
        view.findViewById<TextView>(R.id.aboutVersion).setTextColor(textColor)
        view.findViewById<TextView>(R.id.aboutMotionVibe).setTextColor(textColor)



        view.findViewById<TextView>(R.id.aboutAppName).text=getString(R.string.app_name)
        view.findViewById<TextView>(R.id.aboutVersion).text=getString(R.string.login_appVersion,
            "4.10.16")
    }

    /**
     * Restores the bottom navigation when the view goes away, undoing the hide done by
     * MyDashFragment before it navigated here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (requireActivity() as MainActivity).showBottomNavigation(true)
    }

    /**
     * Weights the red, green and blue channels into a 0–1 luminance and inverts it. Pure red
     * (255,0,0) gives 1 - 76.245/255 ≈ 0.70, so it counts as dark. Mid grey (128,128,128) gives 1
     * - 128/255 ≈ 0.498, just under 0.5, so it counts as light. White gives 0 and black gives 1.
     */
    private fun isColorDark(color: Int): Boolean {
        val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        return darkness >= 0.5
    }
}
