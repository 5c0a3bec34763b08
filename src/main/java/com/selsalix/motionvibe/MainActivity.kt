/*
 * Hosts the signed-in member's screens in one container. The bottom navigation swaps in the Home
 * tab or the second tab (My Dash in the fitnessformula flavor, otherwise Account) with a cleared
 * back stack, while navigateToOld stacks further screens on top. Its public methods set the
 * toolbar from a screen's NavigationSettings (BaseFragment calls this), show or hide the bottom
 * bar, open the check-in card and reload the home screens. A member id entered on the card is sent
 * to the server and followed by a refresh of the user's info. Requests use the activity's progress
 * bar and are cleared on destroy.
 */
package com.selsalix.motionvibe

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.api.model.FamilyMember
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.firebase.Analytics
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.CheckInBarcodeDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.fragment.AboutUsFragment
import com.selsalix.motionvibe.ui.fragment.AccountFragment
import com.selsalix.motionvibe.ui.fragment.HomeFragment
import com.selsalix.motionvibe.ui.fragment.MyDashFragment
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.setStatusBar
import com.selsalix.motionvibe.views.ColoredProgressBar
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/** The member's app: Home and Account tabs, the screens opened from them and the check-in card. */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity(), ProgressInterface {

    private val app: App get() = application as App

    val analytics: Analytics get() = app.analytics

    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Returning true marks the tapped item as selected.
        findViewById<BottomNavigationView>(R.id.mainBottomNavigation).setOnNavigationItemSelectedListener {
            showTab(it.itemId)
            true
        }
        // After recreation the fragment manager restores the shown screen itself, so a tab is
        // added only on first creation.
        if (savedInstanceState == null) showTab(R.id.navHome)
    }

    override fun onDestroy() {
        disposable.clear()
        super.onDestroy()
    }

    private fun showTab(itemId: Int) {
        // Popping everything inclusively drops the screens opened with navigateToOld. The new tab
        // then starts fresh, and back does not return into the other tab.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val fragment = when {
            itemId == R.id.navHome -> HomeFragment()
            // Any item other than Home is the second tab, whose screen depends on the build
            // flavor.
            Flavor.flavor == Flavor.fitnessformula -> MyDashFragment.getInstance()
            else -> AccountFragment()
        }
        // There is no addToBackStack, because the tab screen is the base of the stack.
        supportFragmentManager.beginTransaction().replace(R.id.mainContainer, fragment).commit()
    }

    /** Sets the toolbar as a screen asks; null hides it. */
    fun setNavigation(settings: NavigationSettings?) {
        val toolbar = findViewById<Toolbar>(R.id.mainToolbar)
        // The toolbar is hidden for null settings before returning, so none of the previous
        // screen's title stays visible.
        toolbar.visibility = if (settings == null) View.GONE else View.VISIBLE
        if (settings == null) return
        // Zero means unset for each field. No title gives an empty title, no icon removes the
        // navigation icon, and a zero color leaves the current title color.
        toolbar.title = if (settings.title != 0) getString(settings.title) else ""
        if (settings.color != 0) toolbar.setTitleTextColor(settings.color)
        toolbar.navigationIcon = if (settings.icon != 0) ContextCompat.getDrawable(this, settings.icon) else null
        // The navigation icon acts as back, which pops a screen opened with navigateToOld.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // homeLogoResId is used when backgroundColor is zero, and either one is read as a color
        // resource. When both are zero, the toolbar keeps the background an earlier screen set.
        val background = if (settings.backgroundColor != 0) settings.backgroundColor else settings.homeLogoResId
        if (background != 0) toolbar.setBackgroundColor(ContextCompat.getColor(this, background))
        // A zero statusBarColorResId keeps the current status bar color.
        if (settings.statusBarColorResId != 0) window.setStatusBar(this, settings.statusBarColorResId)
    }

    fun showBottomNavigation(show: Boolean) {
        findViewById<View>(R.id.mainBottomNavigation).visibility = if (show) View.VISIBLE else View.GONE
    }

    fun navigateToAboutUs() {
        navigateToOld(AboutUsFragment())
    }

    /** Opens [fragment] in place of the current screen; back returns to it. */
    fun navigateToOld(fragment: Fragment) {
        // Uses the same container as the tabs, so the new screen replaces the tab screen until
        // back is pressed.
        supportFragmentManager.beginTransaction()
            .replace(R.id.mainContainer, fragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Shows the member's check-in barcode. [fromHome] tells whether the home screen's check-in
     * button opened it; the card is the same either way.
     */
    fun showCheckInDialog(fromHome: Boolean) {
        // Without a stored user nothing is shown.
        val user = User.get(this) ?: return
        // A one-row RecyclerView with a DelegateAdapter renders the check-in card item as the
        // dialog's view.
        val adapter = DelegateAdapter()
        val list = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // The user is wrapped as a FamilyMember for the barcode item, and a null memberType is
        // passed as an empty string. saveMemberId is the callback the item calls with a new member
        // id.
        adapter.updateItems(
            listOf(
                CheckInBarcodeDisplayableItem(
                    FamilyMember(user.memberId, user.firstName, user.lastName, user.appUserType),
                    user.appUserType,
                    user.memberType ?: "",
                    ::saveMemberId
                )
            )
        )
        // The dialog has no buttons; the default cancelable dialog closes on back or an outside
        // touch.
        AlertDialog.Builder(this).setView(list).show()
    }

    private fun saveMemberId(member: FamilyMember, memberId: String) {
        // The stored user is read again at save time; without one nothing is sent.
        val user = User.get(this) ?: return
        // The update runs first, and only a successful reply leads to User.getAppUserInfo
        // reloading the user. If no reply value starts with "Success", the chain fails with the
        // last reply's value as its message, and an empty reply list fails with a null message.
        user.updateMemberId(app.appService, user.appUserId, memberId, BuildConfig.NETWORK_ID)
            .flatMap { responses ->
                // The server answers a refused id (one that another member holds) with its reason.
                if (responses.any { it.Value.startsWith("Success") }) User.getAppUserInfo(app.appService, user.appUserId, this)
                else Observable.error(Exception(responses.lastOrNull()?.Value))
            }
            .attachProgressInterface(this)
            .subscribe({}, {
                // Any failure, including a refused id, is reported to Crashlytics and its message
                // is shown.
                FirebaseCrashlytics.getInstance().recordException(it)
                Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
            })
            .addTo(disposable)
    }

    /** Shows the new home club [organization] on the home screen, also the one inside My Dash. */
    fun changeTheme(organization: Organization) {
        // A HomeFragment may sit directly in the activity or one level down in another screen's
        // child fragments, so both levels are searched; deeper nesting is not reached.
        supportFragmentManager.fragments
            .flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<HomeFragment>()
            .forEach { it.reload() }
    }

    override fun show() {
        findViewById<ColoredProgressBar>(R.id.mainActivityProgress).show()
    }

    override fun hide() {
        findViewById<ColoredProgressBar>(R.id.mainActivityProgress).hide()
    }
}
