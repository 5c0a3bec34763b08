/*
 * Builds the account screen for the signed-in user, with colours, backgrounds, visible fields and
 * account links picked per build flavor from Flavor.getFlavor(). onViewCreated reads the stored
 * User once, fills the header and toolbar, and gives a flavor-specific list of link items to a
 * DelegateAdapter. onStart subscribes to observedPreferences so the home club name and the
 * club-bucks panel refresh when those values change. The add-image button asks for permissions,
 * opens an image chooser, and onActivityResult shows the chosen image and uploads it as a Base64
 * JPEG before reloading the saved user. The toolbar menu leads to the about screen or to logout,
 * and every Rx subscription here is added to the fragment's disposable.
 */
package com.selsalix.motionvibe.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.SpannableStringBuilder
import android.util.Base64
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.bold
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.BuildConfig
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.LoginActivity
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.FFCBucksData
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.api.model.logOut
import com.selsalix.motionvibe.firebase.Analytics
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.AccountLinkDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.fragment.account.NativeBillingFragment
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.ObservedPreferences
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.loadCircularDrawable
import com.selsalix.motionvibe.utils.loadCircularImage
import com.selsalix.motionvibe.utils.logError
import com.selsalix.motionvibe.utils.onLinkClicked
import com.selsalix.motionvibe.utils.px
import com.selsalix.motionvibe.utils.setupMargin
import com.selsalix.motionvibe.utils.showDialogFragment
import com.tbruyelle.rxpermissions2.RxPermissions
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_account.*
import kotlinx.android.synthetic.main.fragment_account.view.*
import java.io.ByteArrayOutputStream

/**
 * Hilt generates Hilt_AccountFragment as the real superclass, built on the BaseFragment named in
 * the annotation, so injected members are ready by the time the lifecycle callbacks below run.
 */
@AndroidEntryPoint(BaseFragment::class)
class AccountFragment : Hilt_AccountFragment() {

    companion object {
        /**
         * Sent with the chooser in addProfileImage and checked again in onActivityResult. Only a
         * result carrying this code and RESULT_OK is treated as a picked image.
         */
        private const val IMAGE_PICK_CODE = 1000
    }

    /**
     * Computed once when the fragment is constructed, from the build flavor. Branches differ in
     * which NavigationSettings arguments they pass; any argument left out keeps its default, and
     * flavors not listed get NavigationSettings() with every default.
     */
    override val navigationSettings: NavigationSettings = when (Flavor.getFlavor()) {
        Flavor.onelifegoogle, Flavor.nasastarport,Flavor.ymcaoldcolony,Flavor.mgic -> NavigationSettings(
            title = R.string.home_bottomNav_myAccount,
            homeLogoResId = R.color.black,
            statusBarColorResId = R.color.black
        )
        Flavor.copperunion -> NavigationSettings(
            title = R.string.home_bottomNav_myAccount,
            homeLogoResId = R.color.copperunionBlue,
            statusBarColorResId = R.color.copperunionBlue

        )
        Flavor.newmexicosportswellness,Flavor.coloradoathleticclub -> NavigationSettings(
            title = R.string.home_bottomNav_myAccount,
            homeLogoResId = R.color.newMexicoColor,
            statusBarColorResId = R.color.newMexicoColor
        )
        // No title is passed in this branch, so the title falls back to the NavigationSettings
        // default.
        Flavor.fitnessformula,Flavor.p2pfitness,Flavor.ymcatulsa, Flavor.merritgoogle, Flavor.healthtrax -> NavigationSettings(
            homeLogoResId = R.color.mainBottomNavColor,
            statusBarColorResId = R.color.mainBottomNavColor
        )
        Flavor.cambridgegroup -> NavigationSettings(
            homeLogoResId = R.color.cambridgeBlue,
            statusBarColorResId = R.color.cambridgeBlue
        )
        // The only branch that also passes color, given as a raw ARGB int (Color.WHITE) rather
        // than a resource id like the other arguments.
        Flavor.villasport -> NavigationSettings(
            title = R.string.home_bottomNav_myAccount,
            homeLogoResId = R.color.villaSportPurple,
            statusBarColorResId = R.color.villaSportPurple,
            color = Color.WHITE
        )
        Flavor.ymcaboston -> NavigationSettings(
            homeLogoResId = R.color.bostonPurple,
            statusBarColorResId = R.color.bostonPurple
        )
        Flavor.healthsport, Flavor.wac -> NavigationSettings(
            title = R.string.home_bottomNav_myAccount,
            homeLogoResId = R.color.mainBottomNavColor,
            statusBarColorResId = R.color.mainBottomNavColor
        )
        Flavor.marylandathleticclub -> NavigationSettings(
            homeLogoResId = R.color.colorCheckinButton,
            statusBarColorResId = R.color.colorCheckinButton
        )
        else ->  NavigationSettings()
    }

    /**
     * Names the layout whose view ids the kotlinx synthetic accessors in this class
     * (account_layout, toolbarFragmentToolbar, ffcBucksContainer and others) refer to.
     */
    override val layoutId: Int = R.layout.fragment_account

    /**
     * Created with the fragment and reused across view recreation. setupLinks replaces all of its
     * items each time it runs.
     */
    private val adapter = DelegateAdapter()

    /**
     * Sends one screen event that pairs the My Account screen name with its screen class constant.
     */
    override fun trackAnalytics() {
        analytics.trackEvent(Analytics.AnalyticsEvent(Analytics.ScreenName.MY_ACCOUNT, Analytics.ScreenClass.MA))
    }

    /**
     * The subscription writes to views through synthetic accessors. It is made here because
     * onStart runs after onViewCreated, so the layout already exists when the first update
     * arrives.
     */
    override fun onStart() {
        super.onStart()
        observePreferences()
    }

    /**
     * All setup sits inside the User.get block. With no stored user the header stays empty, no
     * links are set and mUser is never assigned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        User.get(requireContext())?.let { user ->
            mUser = user
            setupToolbar(user)
            setupLinks(user)
            // A missing profile file name becomes an empty string, so loadCircularDrawable always
            // receives a non-null value.
            view.findViewById<ImageView>(R.id.account_userImage).loadCircularDrawable(user.profileFileName ?: "")
            // Shown for three flavors only. The click listener below is attached for every flavor,
            // but a GONE view cannot be tapped.
            view.findViewById<View>(R.id.account_addImage).visibility =
                if (Flavor.getFlavor() == Flavor.onelifegoogle || Flavor.getFlavor() == Flavor.cambridgegroup || Flavor.getFlavor() == Flavor.villasport) View.VISIBLE
                else View.GONE
            view.findViewById<ImageView>(R.id.account_addImage).setOnClickListener {
                checkPermissionsAndUpdate()
            }

            // These branches replace the outer layout background and clear the inner info
            // container's background, so the outer drawable or colour shows through behind the
            // header. Other flavors keep the layout's backgrounds here.
            when (Flavor.getFlavor()) {
                Flavor.ymcaaustin,
                Flavor.ymcainlandnw,
                Flavor.ymcafoothills,
                Flavor.ymcamerrimackvalley, -> {
                    view.account_layout.background =
                        context?.let { ContextCompat.getDrawable(it, R.drawable.bg_account_ymcaaustin) }
                    view.account_mainInfoContainer.background = null
                }
                Flavor.ymcaboston -> {
                    view.account_layout.background =
                        context?.let { ContextCompat.getDrawable(it, R.drawable.bg_account_ymca_boston) }
                    view.account_mainInfoContainer.background = null
                }
                Flavor.marylandathleticclub -> {
                    // setBackgroundColor takes a resolved colour int, so the resource is turned
                    // into a colour through the context first.
                    view.account_layout.setBackgroundColor(requireContext().getColor(R.color.colorCheckinButton))
                    view.account_mainInfoContainer.background = null
                }
                else -> {
                }
            }

            // Only the label changes per flavor. The club name itself is set further down from
            // observedPreferences.
            if (Flavor.getFlavor() == Flavor.ymcatulsa) view.account_homeClubText.text = getString(R.string.home_branch)
            else view.account_homeClubText.text = getString(R.string.account_homeLocation)

            view.account_userFullName.text = user.fullName
            view.account_username.text = user.userName
            // Starts out empty when no home club is stored. The HomeClub branch in
            // observePreferences overwrites it later.
            view.account_homeClub.text = observedPreferences.homeClub?.organizationName ?: ""
            // Every tap on the club name opens FindMoreLocationsFragment as a dialog. No check on
            // the number of clubs is made here.
            view.account_homeClub.setOnClickListener { checkMoreClubsAndNavigate() }
            // An absent memberId shows as empty text. The listener casts the host to MainActivity,
            // so this screen needs that activity as its host.
            view.account_memberBarcode.text = user.memberId ?: ""
            view.account_memberBarcode.setOnClickListener {
                (requireActivity() as MainActivity).showCheckInDialog(false)
            }
            // Hides the favourites and following counters for the flavors listed. A listed flavor
            // that reaches the else branch of the next when still gets its counts written, but
            // they stay hidden; for example, a flavor in the first group of the earlier background
            // when fills them in and never shows them.
            when (Flavor.getFlavor()) {
                Flavor.onelifegoogle, Flavor.nasastarport, Flavor.mgic, Flavor.copperunion, Flavor.newmexicosportswellness,
                Flavor.coloradoathleticclub, Flavor.fitnessformula, Flavor.p2pfitness, Flavor.ymcatulsa,
                Flavor.cambridgegroup, Flavor.villasport, Flavor.ymcaboston, Flavor.healthsport,
                Flavor.wac, Flavor.marylandathleticclub, Flavor.ymcaaustin, Flavor.ymcainlandnw,
                Flavor.ymcafoothills, Flavor.ymcamerrimackvalley, Flavor.crossroadfitness, Flavor.americanfamilyfitness -> {
                    view.account_favorites.visibility = View.GONE
                    view.account_favoritesText.visibility = View.GONE
                    view.account_following.visibility = View.GONE
                    view.account_followingText.visibility = View.GONE
                }
                else -> {
                }
            }
            // Per-flavor styling of backgrounds, margins, labels and extra fields. None of its
            // named flavors overlaps those of the earlier background when, so the two blocks do
            // not overwrite each other.
            when (Flavor.getFlavor()) {
                Flavor.onelifegoogle, Flavor.nasastarport, Flavor.mgic -> {
                    view.account_layout.background = ContextCompat.getDrawable(view.context, R.color.black)
                    view.background = ContextCompat.getDrawable(view.context, R.color.black)
                    view.account_username.setTextColor(ContextCompat.getColor(view.context, R.color.onelifeUsernameColor))
                }

                Flavor.crossroadfitness -> {
                    view.account_layout.background = ContextCompat.getDrawable(view.context, R.color.accountFragmentBackground)
                    view.background = ContextCompat.getDrawable(view.context, R.color.accountFragmentBackground)
                    view.account_mainInfoContainer.background = ContextCompat.getDrawable(view.context, R.color.accountFragmentBackground)
                }
                Flavor.copperunion -> {
                    // Label is a literal here, while other branches use string resources.
                    view.account_memberBarcodeText.text = "Player Level"
                    // Tints the background drawable the layout already has, instead of replacing
                    // it as other branches do.
                    view.account_layout.background.setTint(ContextCompat.getColor(requireContext(), R.color.copperunionBlue))
                    // Each dp value goes through the px extension and is truncated to Int before
                    // use as left, top, right and bottom margins.
                    view.account_mainInfoContainer.setupMargin(8.px.toInt(), 24.px.toInt(), 8.px.toInt(), 24.px.toInt())
                    // The rounded drawable must be assigned first so that the setTint call on the
                    // next line acts on it and not on the previous background.
                    view.account_mainInfoContainer.background = view.account_mainInfoContainer.context.getDrawable(R.drawable.bg_dark_sm_radius_selected)
                    view.account_mainInfoContainer.background.setTint(ContextCompat.getColor(requireContext(), R.color.copperunionLighterBlue))

                }
                Flavor.newmexicosportswellness -> {
                    view.background = ContextCompat.getDrawable(view.context, R.color.newMexicoColor)
                    // The rounded shape supplies the outline, and the tint list below colours it.
                    // The padding keeps text off the rounded edges.
                    view.account_mainInfoContainer.background = ContextCompat.getDrawable(view.context, R.drawable.shape_rounded)
                    view.account_mainInfoContainer.backgroundTintList =
                        ColorStateList.valueOf(view.account_mainInfoContainer.context.getColor(R.color.newMexicoColorTransparent))
                    view.account_mainInfoContainer.setPadding(8.px.toInt(), 8.px.toInt(), 8.px.toInt(), 8.px.toInt())
                    view.account_mainInfoContainer.setupMargin(16.px.toInt(), 24.px.toInt(), 16.px.toInt(), 24.px.toInt())
                    view.account_layout.background = context?.let { ContextCompat.getDrawable(it, R.color.newMexicoColor) }
                    // The username line is hidden for this flavor. The full name and barcode stay
                    // visible.
                    view.account_username.visibility = View.GONE
                }

                Flavor.cambridgegroup -> {
                    view.account_layout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.cambridgeBlue))
                    view.account_mainInfoContainer.setupMargin(12.px.toInt(), 24.px.toInt(), 12.px.toInt(), 24.px.toInt())
                    view.account_mainInfoContainer.background = ContextCompat.getDrawable(requireContext(), R.drawable.grey_box)
                    view.account_mainInfoContainer.backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.cambridgeBlueAccountContainer))
                    view.account_username.visibility = View.GONE
                }

                Flavor.fitnessformula -> {
                    // Draws the bucks panel from the cached preference values at view creation.
                    // Needs mUser, which was assigned at the top of this block.
                    setupFFCBucks(mUser, observedPreferences.ffcBucksData?.ffcBucks, observedPreferences.ffcBucksData?.ffcBucksExpireDate)
                }
                Flavor.villasport -> {
                    view.account_layout.background = context?.let {
                        ContextCompat.getDrawable(
                            it,
                            R.drawable.bg_account_villasport
                        )
                    }
                    view.account_mainInfoContainer.apply {
                        setBackgroundResource(R.drawable.shape_rounded)
                        // Drawable alpha runs from 0 to 255, so 20 gives roughly 8% opacity: a
                        // faint rounded panel over the layout background.
                        background.alpha = 20
                        setupMargin(16.px.toInt(), 24.px.toInt(), 16.px.toInt(), 24.px.toInt())
                    }
                    view.account_memberBarcodeText.text = getString(R.string.signup_barcode)
                    view.account_username.visibility = View.GONE
                }
                Flavor.wac -> {
                    // The year-to-date text is formatted with the user's totalCheckIns, turned
                    // into a string by the template.
                    view.visitCountYTD.visibility = View.VISIBLE
                    view.visitCountYTD.text = getString(R.string.account_ytd, "${user.totalCheckIns}")
                }
                else -> {
                    // Only flavors that reach this else branch get the favourites and following
                    // counts written. Flavors with a named branch above leave the layout's default
                    // text.
                    view.account_favorites.text = "${user.totalFavorites}"
                    view.account_following.text = "${user.totalFollowing}"
                }
            }

            // Items were already handed to the adapter by setupLinks. Attaching it here makes the
            // list show them.
            view.account_recyclerView.layoutManager = LinearLayoutManager(context)
            view.account_recyclerView.adapter = adapter
        }
    }


    /**
     * Each emission names which preference changed, and the handler reads the current value from
     * observedPreferences. Once onError runs, the Rx contract ends this subscription, and no more
     * updates arrive until the next onStart subscribes again.
     */
    private fun observePreferences() {
        observedPreferences.observable
            .subscribe({ type ->
                when (type) {
                    is ObservedPreferences.ObservedDataType.HomeClub -> account_homeClub.text = observedPreferences.homeClub?.organizationName
                    is ObservedPreferences.ObservedDataType.FFCBucks -> {
                        // Bucks updates are applied only in the flavor whose onViewCreated branch
                        // draws the panel. Other flavors ignore these emissions.
                        if (Flavor.getFlavor() == Flavor.fitnessformula) {
                           setupFFCBucks(mUser,observedPreferences.ffcBucksData?.ffcBucks,observedPreferences.ffcBucksData?.ffcBucksExpireDate)
                        }
                    }
                }
            }, { exception ->
                FirebaseCrashlytics.getInstance().recordException(exception)
                // Sends the exception to Crashlytics and to the local log. No message is shown to
                // the user.
                exception.logError("observePreferences failed")
            })
            .addTo(disposable)
    }

    /**
     * Assigned only in onViewCreated, and only when a stored user exists. Reading it before then
     * throws UninitializedPropertyAccessException, which is why both setupFFCBucks callers depend
     * on a stored user.
     */
    lateinit var mUser: User
    /**
     * Builds the account link rows for the current flavor. Every row's URL comes from a Links
     * helper fed the user's appUserId and favoriteOrganizationID, and every row sends its clicks
     * to onLinkClickedAccountFragment. The rows appear in the order they are added.
     */
    private fun setupLinks(user: User) {
        val list = ArrayList<AccountLinkDisplayableItem>()
        when (Flavor.getFlavor()) {
            Flavor.fitnessformula -> {
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_accountInfo),
                        link = Links.accountInfo(user.appUserId, user.favoriteOrganizationID),
                        showNextImage = true,
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_purchasesAndActivities),
                        link = Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
            }
            Flavor.merritgoogle -> {
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_accountInfo),
                        link = Links.accountInfo(user.appUserId, user.favoriteOrganizationID),
                        showNextImage = true,
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_billingAndPurchases),
                        link = Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
            }
            Flavor.nasastarport, Flavor.p2pfitness -> {
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_accountInfo),
                        link = Links.accountInfo(user.appUserId, user.favoriteOrganizationID),
                        showNextImage = true,
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_billingAndPurchases),
                        link = Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
            }
            Flavor.onelifegoogle -> {
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_accountInfo),
                        link = Links.accountInfo(user.appUserId, user.favoriteOrganizationID),
                        showNextImage = true,
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
                list.add(
                    AccountLinkDisplayableItem(
                        getString(R.string.account_links_billingAndPurchases),
                        Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                        false,
                        true,
                        ::onLinkClickedAccountFragment
                    )
                )
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_clubCheckins),
                        link = Links.accountClubCheckins(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_reservations),
                        link = Links.accountClubReservations(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_services),
                        link = Links.accountServices(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
            }
            Flavor.marylandathleticclub, Flavor.ironboundgym -> {
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_accountInfo),
                        link = Links.accountInfo(user.appUserId, user.favoriteOrganizationID),
                        showNextImage = true,
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_billingAndPurchases),
                        link = Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment,
                        showNextImage = false
                    )
                )

            }
            Flavor.ymcaoldcolony, Flavor.newmexicosportswellness,Flavor.ymcatulsa, Flavor.crossroadfitness, Flavor.ymcacentralny -> {
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_accountSettings),
                        link = Links.achievement(user.appUserId, user.favoriteOrganizationID),
                        showNextImage = true,
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_familyAccess),
                        link = Links.account(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
            }
            Flavor.copperunion -> {
                // With no sessionId this flavor adds nothing, so updateItems receives an empty
                // list and no links show.
                if (user.sessionId != null) {
                    list.add(
                        AccountLinkDisplayableItem(
                            title = getString(R.string.account_links_accountInfo),
                            link = Links.accountInfo(user.appUserId, user.favoriteOrganizationID),
                            showNextImage = true,
                            onLinkClicked = ::onLinkClickedAccountFragment
                        )
                    )
                    list.add(
                        AccountLinkDisplayableItem(
                            title = getString(R.string.account_links_billingAndPurchases),
                            link = Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                            onLinkClicked = ::onLinkClickedAccountFragment
                        )
                    )
                }
            }
            Flavor.cambridgegroup , Flavor.ymcaboston -> {
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_accountInfo),
                        link = Links.accountInfo(user.appUserId, user.favoriteOrganizationID),
                        showNextImage = true,
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_billingAndPurchases),
                        link = Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
            }
            Flavor.villasport -> {
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_accountInfo),
                        link = Links.accountInfo(user.appUserId, user.favoriteOrganizationID),
                        showNextImage = true,
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_membershipDetails),
                        link = Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
            }
            Flavor.healthsport -> {
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_accountSettings),
                        link = Links.achievement(user.appUserId, user.favoriteOrganizationID),
                        showNextImage = true,
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
            }
            Flavor.wac -> {
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_accountInfo),
                        link = Links.accountInfo(user.appUserId, user.favoriteOrganizationID),
                        showNextImage = true,
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_familyAccess),
                        link = Links.account(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_accountSettings),
                        link = Links.achievement(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
            }
            Flavor.ymcaaustin, Flavor.ymcafoothills -> {
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_membershipInfo),
                        link = Links.account(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_familyAccess),
                        link = Links.family(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_billingAndPurchases),
                        link = Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
            }
            Flavor.ymcainlandnw -> {
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_accountInfo),
                        link = Links.accountInfo(user.appUserId, user.favoriteOrganizationID),
                        showNextImage = true,
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_purchasesAndActivities),
                        link = Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
            }
            Flavor.americanfamilyfitness -> {
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_accountInfo),
                        link = Links.accountInfo(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
            }
            Flavor.ymcalosalamos -> {
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_membershipInfo),
                        link = Links.account(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_familyAccess),
                        link = Links.family(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_billingAndPurchases),
                        link = Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
            }
            else ->
            {
                // Flavors without a named branch get three rows: membership info, family access
                // and account settings.
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_membershipInfo),
                        link = Links.timeline(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_familyAccess),
                        link = Links.account(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
                list.add(
                    AccountLinkDisplayableItem(
                        title = getString(R.string.account_links_accountSettings),
                        link = Links.achievement(user.appUserId, user.favoriteOrganizationID),
                        onLinkClicked = ::onLinkClickedAccountFragment
                    )
                )
            }
        }

        // toList hands the adapter a new list, so later changes to the local ArrayList would not
        // reach it.
        adapter.updateItems(list.toList())
    }

    private fun checkPermissionsAndUpdate(){
        // requestEach emits one result per permission. This handler therefore runs once for CAMERA
        // and once for READ_EXTERNAL_STORAGE; the first grant opens the image chooser, once.
        var chooserOpened = false
        // RxPermissions is tied to the host activity, which shows the system dialogs. The result
        // arrives through the subscribe callback.
        RxPermissions(requireActivity())
            .requestEach(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe({ permission ->
                if (permission.granted && !chooserOpened) {
                    // Either grant is enough. If camera is denied and storage is granted, the
                    // chooser still opens, on the second emission.
                    chooserOpened = true
                    addProfileImage()
                }
                // Checked on every emission, so two denied permissions that both carry the
                // rationale flag show the indefinite Snackbar twice.
                if (permission.shouldShowRequestPermissionRationale) {
                    Snackbar.make(account_layout, R.string.account_error_enablePermissions, Snackbar.LENGTH_INDEFINITE).show()
                }
            }, {
                // Errors go to Crashlytics only. The user gets no message from this path.
                FirebaseCrashlytics.getInstance().recordException(it)
            })
            .addTo(disposable)
    }

    private fun addProfileImage() {
        val intent = Intent().apply {
            type = "image/*"
            action = Intent.ACTION_GET_CONTENT
        }
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns only a small thumbnail Bitmap in the
        // "data" extra rather than a Uri. This is why the result handlers also look there.
        val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val chooserIntent = Intent.createChooser(intent, getString(R.string.account_imagePickDialogue)).apply {
            putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(takePhotoIntent, pickIntent))
        }
        // Started from the fragment, so the result comes to this fragment's onActivityResult and
        // not only to the activity's.
        startActivityForResult(chooserIntent, IMAGE_PICK_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both codes are checked so that results from other requests made by this fragment are
        // ignored. The picked image is shown here and uploaded.
        if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_PICK_CODE) {
            // res is a content Uri for gallery or file picks, or the thumbnail Bitmap from a
            // camera capture. Both are passed to loadCircularImage untyped.
            val res = data?.data ?: data?.extras?.get("data")
            account_userImage.loadCircularImage(res)
            // The whole Intent is passed on, and prepareImage repeats the same Uri-or-Bitmap
            // lookup itself.
            uploadImageInWebService(data)
        }
    }

    /**
     * Turns the picked image into a Base64 JPEG string. Glide loads the Uri or Bitmap at a 100x100
     * override with circle crop then fit center, it is compressed to JPEG, and the bytes are
     * encoded. submit().get() blocks, so this must be subscribed off the main thread, which
     * uploadImageInWebService does with Schedulers.io().
     */
    private fun prepareImage(data: Intent): Observable<String> {
        return Observable.create<String> { emitter ->
            val imageUri = data.data ?: data.extras?.get("data")
            // When the Intent has neither a Uri nor a "data" extra, nothing is emitted and no
            // upload request is made.
            imageUri?.let {
                val imageBmp =
                    Glide.with(requireContext()).asBitmap().load(imageUri).apply(RequestOptions().override(100, 100))
                        .transform(MultiTransformation(CircleCrop(), FitCenter())).submit().get()
                val byteArrayOutputStream = ByteArrayOutputStream()
                // Quality 70 on the 0 to 100 JPEG scale.
                imageBmp?.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream)
                val byteArray = byteArrayOutputStream.toByteArray()

                // NO_WRAP gives one line with no newlines. Base64 length is 4 times the byte count
                // divided by 3, rounded up, so 3000 JPEG bytes become 4000 characters.
                val imageString = Base64.encodeToString(byteArray, Base64.NO_WRAP)

                emitter.onNext(imageString)
            }
        }
    }

    /**
     * Uploads the prepared string with updateUserImage under the file name "<appUserId>.jpg", with
     * progress shown through the host activity, which must implement ProgressInterface. On a
     * response judged successful, it confirms with a Snackbar and, for a user with a sessionId,
     * fetches fresh user info and saves it. Any other response or error shows the failure
     * Snackbar. A null Intent does nothing.
     */
    private fun uploadImageInWebService(data: Intent?) {
        data?.let {
            prepareImage(it)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { imageString ->
                    User.get(requireContext())?.let { user ->
                        user.updateUserImage(appService, user.appUserId, imageString, "${user.appUserId}.jpg")
                    }
                }
                .attachProgressInterface(activity as ProgressInterface)
                .subscribe({
                    // Success is decided only by the first element's Value containing the text
                    // "Success". Any other value counts as a failed update.
                    if (it.first().Value.contains("Success")) {
                        Snackbar.make(account_layout, R.string.account_successfullyUpdated, Snackbar.LENGTH_LONG).show()
                        val user = User.get(requireContext())
                        // Only users with a sessionId are reloaded from the server. Others keep
                        // the stored User as it was.
                        if (user != null && user.sessionId != null) {
                            user.getUserInfoByAppUserId(appService, user.appUserId, BuildConfig.NETWORK_ID)
                                .subscribe({
                                    // A null memberId is sent to analytics as an empty string.
                                    // appUserId is sent as text.
                                    analytics.trackUserMemberId(it.memberId ?: "", it.appUserId.toString())
                                    // Writing the fresh user back means later User.get calls
                                    // return the server's current data.
                                    it.save(requireContext())
                                }, { ex -> FirebaseCrashlytics.getInstance().recordException(ex) })
                                .addTo(disposable)
                        }
                    } else
                        Snackbar.make(account_layout, R.string.account_error_failedToUpdateImage, Snackbar.LENGTH_LONG).show()
                }, {
                    // Upload errors are recorded and also shown as the same failure Snackbar used
                    // for an unsuccessful response.
                    FirebaseCrashlytics.getInstance().recordException(it)
                    Snackbar.make(account_layout, R.string.account_error_failedToUpdateImage, Snackbar.LENGTH_LONG).show()
                }).addTo(disposable)
        }
    }

    /**
     * Opens the locations dialog on every call, with no check on how many clubs exist.
     */
    private fun checkMoreClubsAndNavigate() {
        showDialogFragment(FindMoreLocationsFragment())
    }

    private fun onMoreClubsLoaded(list: List<*>) {
        if (list.size > 1) showDialogFragment(FindMoreLocationsFragment())
    }

    private fun onMoreClubsError(ex: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(ex)
    }

    /**
     * Clears the saved login and resets the bucks data, then ends the session. Token sessions are
     * cleared locally with no server call. Other sessions call logOut on the server, and both the
     * success and the error callback clear the stored user and go to LoginActivity, so logout
     * finishes even when the request fails.
     */
    private fun logout(user: User) {
        userPrefs.loginPassword = null
        userPrefs.loginUsername = null
        // Zero bucks with an empty expiry. A later setupFFCBucks call with these values returns at
        // once, because it needs more than zero.
        observedPreferences.ffcBucksData = FFCBucksData(0, "")
        // The token flag is reset before the user is cleared, so the next login starts without it.
        if (userPrefs.isUsingToken){
            userPrefs.isUsingToken = false
            User.clear(requireContext())
            requireActivity().finish()
            startActivity(Intent(activity, LoginActivity::class.java))
        }else {
            user.logOut(appService, requireContext())
                .attachProgressInterface(activity as ProgressInterface)
                .subscribe({
                    User.clear(requireContext())
                    // finish() only schedules the activity's end, so the startActivity call on the
                    // next line still runs from an attached fragment.
                    requireActivity().finish()
                    startActivity(Intent(activity, LoginActivity::class.java))
                }, {
                    User.clear(requireContext())
                    FirebaseCrashlytics.getInstance().recordException(it)
                    requireActivity().finish()
                    startActivity(Intent(activity, LoginActivity::class.java))
                }).addTo(disposable)
        }
    }

    /**
     * Casts the host to MainActivity, moves to the about screen and hides the bottom navigation
     * while it is shown.
     */
    private fun showAbout() {
        (requireActivity() as MainActivity).apply {
            navigateToAboutUs()
            showBottomNavigation(false)
        }
    }

    /**
     * Sets up the shared toolbar views from the layout: title style, flavor background, a settings
     * icon as the overflow icon, back navigation and the profile menu with about and logout
     * actions. user is captured by the menu listener and passed to logout.
     */
    private fun setupToolbar(user: User) {
        val toolbar: androidx.appcompat.widget.Toolbar = toolbarFragmentToolbar
        // Applied before the flavor branches, so any later per-flavor text change starts from this
        // style.
        toolbarFragmentTitle.setTextAppearance(R.style.toolbarFragmentTitleText)
        when (Flavor.getFlavor()) {
            Flavor.ymcaaustin, Flavor.ymcainlandnw, Flavor.ymcafoothills, Flavor.ymcamerrimackvalley -> {
                toolbarFragmentTitle.text = getString(R.string.home_bottomNav_myAccount)
                toolbar.background = ContextCompat.getDrawable(toolbar.context, R.color.homeHeaderCheckInColorYMCAAustin)
            }
            Flavor.crossroadfitness ->{
                toolbar.background = ContextCompat.getDrawable(toolbar.context, R.color.accountFragmentBackground)
            }
            else -> {
            }
        }
        // The overflow icon is replaced only when the drawable resolves. Otherwise the toolbar
        // keeps its default icon.
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings)
        drawable?.let {
            toolbar.overflowIcon = it
        }

        // The navigation icon acts like the system back button through the activity.
        toolbar.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        // Items from menu_profile are added to whatever menu the toolbar already holds. The
        // listener below handles them by id.
        toolbar.inflateMenu(R.menu.menu_profile)
        // Returning true marks the about and logout items as handled. Any other id returns false
        // and is left to other handlers.
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.profileMenuAbout -> {
                    showAbout()
                    return@setOnMenuItemClickListener true
                }
                R.id.profileMenuLogout -> {
                    logout(user)
                    return@setOnMenuItemClickListener true
                }
                else -> return@setOnMenuItemClickListener false
            }
        }
        when (Flavor.getFlavor()){
            Flavor.copperunion -> {
                toolbarFragmentTitle.setTextAppearance(R.style.toolbarFragmentTitleText)
            }
            Flavor.crossroadfitness -> {
                toolbar.background = ContextCompat.getDrawable(toolbar.context, R.color.accountFragmentBackground)
            }
            else -> {}
        }


    }

    /**
     * Shows the club-bucks panel only when ffcBucks is more than zero. With null, zero or a
     * negative value nothing changes, and the container keeps whatever visibility it already had.
     * The panel opens a portal link built from the user's details, and its title ends with the
     * count in bold.
     */
    private fun setupFFCBucks(user: User,ffcBucks: Int?, ffcBucksExpireDate: String?) {
        if (ffcBucks != null && ffcBucks > 0) {
            val container = ffcBucksContainer
            container.visibility = View.VISIBLE
            val linkUrl = "https://club-portal.example/login/?member_id="
            // First name, last name, email and username go through Uri.encode, so a space becomes
            // %20. networkMemberId is inserted as it is.
            val uri = Uri.parse("$linkUrl${user.networkMemberId}&first_name=${Uri.encode(user.firstName)}&last_name=${Uri.encode(user.lastName)}&email=${Uri.encode(user.email)}&user_name=${Uri.encode(user.userName)}")
            // The panel opens the link through the shared onLinkClicked helper with a fixed title
            // and null as the third argument, the same way onLinkClickedAccountFragment opens web
            // links.
            container.setOnClickListener { onLinkClicked("Club Bucks", uri.toString(), null) }
            val part1 = getString(R.string.account_buckTitle)
            // For ffcBucks = 25 the bold part reads " 25 CLUB BUCKS", placed after the resource
            // text.
            val part2 = " $ffcBucks CLUB BUCKS"
            val text = SpannableStringBuilder().append(part1)
                .bold { append(part2) }
            bucksTitle.text = text

            // With a null or empty date the title keeps its layout constraints and the expiry view
            // is left as it was.
            if (!ffcBucksExpireDate.isNullOrEmpty()) {
                // Pin the title to the top so the expiry date fits below it
                val params = bucksTitle.layoutParams as ConstraintLayout.LayoutParams
                params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID

                // Setting layoutParams again makes the view request a new layout. Changing the
                // params object alone would not move the title.
                bucksTitle.layoutParams = params
                bucksExpire.visibility = View.VISIBLE
                // The date string is inserted into the format resource as given, with no parsing.
                bucksExpire.text = getString(R.string.account_buckExpiryDate, ffcBucksExpireDate)
            }
        }
    }



    /**
     * Routes a link row click. The two flags open native fragments in MainActivity, account info
     * taking priority over billing. Otherwise the link opens through onLinkClicked, with a token
     * marker added for token sessions.
     */
    private fun onLinkClickedAccountFragment(title: String, link: String, isAccounts: Boolean = false, isBilling: Boolean = false){
        if (isAccounts) {
            (activity as MainActivity).navigateToOld(AccountInfoFragment.getInstance())
        } else if (isBilling) {
            (activity as MainActivity).navigateToOld(NativeBillingFragment.getInstance())
        }else{
            // The marker is added with "&", which assumes the link already has a query string. For
            // example, a link ending "?a=1" becomes "?a=1&token=1".
            val linkToOpen = if (userPrefs.isUsingToken) "$link&token=1" else link
            onLinkClicked(title, linkToOpen, null)
        }
    }
}
