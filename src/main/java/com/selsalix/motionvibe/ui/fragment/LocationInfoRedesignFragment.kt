/*
 * Shows one club's details in a full-height bottom sheet: the address, call and directions
 * buttons, a day-of-week picker with opening hours, and a control that makes the club the user's
 * home club. A caller builds the sheet with a companion getInstance, which packs the club into
 * argument keys. onViewCreated reads those keys, setupView wires the views with per-flavor
 * branding, and fetchHoursData loads every day's hours into clubHoursAll. When that request ends,
 * showLoading(false) selects today's button, and setupHours turns the stored hours for the chosen
 * day into adapter items. changeHomeClub retries once after reLogin and ends in
 * showLocationUpdatedView's confirmation popup, and all subscriptions share one
 * CompositeDisposable that is cleared with the view.
 */
package com.selsalix.motionvibe.ui.fragment

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.imageview.ShapeableImageView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.App
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.AppService
import com.selsalix.motionvibe.api.model.ClubDetailed
import com.selsalix.motionvibe.api.model.ClubHoursAll
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.firebase.Analytics
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.ClubHoursAllTypeRedesign
import com.selsalix.motionvibe.ui.adapter.ClubHoursInfoDisplayableItemRedesign
import com.selsalix.motionvibe.ui.adapter.ProgressDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.utils.LocationUtils
import com.selsalix.motionvibe.utils.ObservedPreferences
import com.selsalix.motionvibe.utils.UserPreferences
import com.selsalix.motionvibe.utils.Utils
import com.selsalix.motionvibe.utils.logError
import com.patloew.rxlocation.RxLocation
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.Calendar
import javax.inject.Inject

/**
 * Hilt injects the lateinit fields when the fragment attaches. They can be read from onViewCreated
 * onward, but not in the constructor or field initializers.
 */
@AndroidEntryPoint(BottomSheetDialogFragment::class)
class LocationInfoRedesignFragment : Hilt_LocationInfoRedesignFragment() {

    /**
     * Holds the hours request and the home-club and login subscriptions. onDestroyView clears it,
     * which disposes them but leaves the container usable for a view created again.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()

    @Inject
    lateinit var appService: AppService

    @Inject
    lateinit var rxLocation: RxLocation

    private val hoursAdapter: DelegateAdapter = DelegateAdapter()

    /**
     * Each successful fetch appends its response here. setupHours maps the list in order and
     * treats the first entry as the main schedule.
     */
    private val clubHoursAll: ArrayList<ClubHoursAll> = arrayListOf()

    @Inject
    lateinit var observedPreferences: ObservedPreferences

    /**
     * Club ID from the arguments, 0 when they are absent. Only the villasport button check reads
     * this field; the request paths read the argument again.
     */
    private var clubID: Int = 0

    private var user: User? = null
    /**
     * Set true when the stored home club's name differs from the CLUB_TITLE argument, including
     * when either is null. setupView then hides the home-club marker and shows the make-home
     * button. changeHomeClub's success handler sets it true and uses it to show the marker and
     * hide the button.
     */
    private var isHomeClub: Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Open the sheet at full height, already expanded
        dialog.setOnShowListener {
            // design_bottom_sheet is the Material library's sheet container. When it is not found,
            // the sheet keeps its default height and state.
            val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                val params = it.layoutParams

                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                it.layoutParams = params
                val bottomSheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(it)
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                // With skipCollapsed, dragging down from the expanded state hides the sheet
                // instead of stopping at a collapsed height.
                bottomSheetBehavior.skipCollapsed = true
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_location_info_redesign, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters here. user, isHomeClub and clubID must be set before setupView reads them,
        // and the views must be wired before fetchHoursData puts them into the loading state.
        user = User.get(requireContext())

        isHomeClub =
            observedPreferences.homeClub?.organizationName != arguments?.getString(
                CLUB_TITLE
            )
        // Bundle.getInt already returns 0 for a missing key, so the elvis only covers missing
        // arguments.
        clubID = arguments?.getInt(CLUB_ID) ?: 0

        setupView()
        fetchHoursData()
    }

    override fun onResume() {
        // This runs on every resume, so coming back to the sheet logs the screen again. The host
        // must be MainActivity, or the cast throws.
        super.onResume()
        (activity as MainActivity).analytics.trackEvent(
            Analytics.AnalyticsEvent(
                Analytics.ScreenName.CLUB_INFO,
                Analytics.ScreenClass.MA
            )
        )
    }

    override fun onDestroyView() {
        // Clearing before super disposes any request still in flight, so its callbacks stop before
        // the views go away.
        disposable.clear()
        super.onDestroyView()
    }

    private fun setupView() {

        // Hidden up front. Only isOpenedNow, reached through an hours item's callback, shows it
        // again.
        requireView().findViewById<View>(R.id.locationInfoOpenNow).visibility = View.GONE
        // Without arguments there is no club to show, so the sheet dismisses. The wiring after
        // this block still runs either way.
        arguments?.let { args ->
            if (Flavor.flavor != Flavor.onelifegoogle) {
                requireView().findViewById<View>(R.id.findMoreLocationsHeaderLogo).visibility =
                    View.GONE

                // The flavor picks the round logo; for example, healthtrax gets its diamond and
                // any flavor not listed gets the nav logo.
                val logoRes = when (Flavor.flavor) {
                    Flavor.merritgoogle -> R.drawable.ic_merritt_logo_new
                    Flavor.healthtrax -> R.drawable.ic_healthtrax_diamond
                    else -> R.drawable.ic_logo_nav
                }
                requireView().findViewById<ShapeableImageView>(R.id.locationInfoImageRound)
                    .apply {
                        visibility = View.VISIBLE
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        setImageDrawable(context?.getDrawable(logoRes))
                    }
            }


            // The toolbar and the open-now label take the same flavor tint that
            // RadioButton.setChecked gives the selected day.
            requireView().findViewById<Toolbar>(R.id.toolbarFragmentToolbar).backgroundTintList =
                when (Flavor.flavor) {
                    Flavor.coloradoathleticclub -> ColorStateList.valueOf(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.newMexicoColor
                        )
                    )
                    else -> ColorStateList.valueOf(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorCheckinButton
                        )
                    )
                }

            requireView().findViewById<TextView>(R.id.locationInfoOpenNow).backgroundTintList =
                when (Flavor.flavor) {
                    Flavor.coloradoathleticclub -> ColorStateList.valueOf(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.newMexicoColor
                        )
                    )
                    else -> ColorStateList.valueOf(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorCheckinButton
                        )
                    )
                }
            when (Flavor.flavor) {
                Flavor.ymcainlandnw -> {
                    requireView().findViewById<Button>(R.id.locationInfoCallButtonRedesign)
                        .setTextColor(
                            context?.getColor(R.color.white) ?: R.color.white
                        )
                    requireView().findViewById<Button>(R.id.locationInfoDirectionsButtonRedesign)
                        .setTextColor(
                            context?.getColor(R.color.white) ?: R.color.white
                        )
                }
                Flavor.newmexicosportswellness -> {
                    // This runs after the branding block above, so for this flavor the image ends
                    // with CENTER scaling and the nav logo.
                    requireView().findViewById<ShapeableImageView>(R.id.locationInfoImageRound)
                        .apply {
                            scaleType = ImageView.ScaleType.CENTER
                            setImageDrawable(context?.getDrawable(R.drawable.ic_logo_nav))
                        }
                }

                Flavor.ymcatulsa -> {
                    // Replaces the club wording with branch wording in the title, the hours header
                    // and both home-club labels.
                    requireView().findViewById<TextView>(R.id.toolbarFragmentTitle)
                        .setText(getString(R.string.more_info_branch_info_title_redesign))
                    requireView().findViewById<TextView>(R.id.locationInfoClubHoursTitle)
                        .setText(getString(R.string.home_branchHours))
                    requireView().findViewById<TextView>(R.id.isHomeClubText)
                        .setText(getString(R.string.home_branch))
                    requireView().findViewById<TextView>(R.id.makeHomeClubBtnText)
                        .setText(getString(R.string.make_home_branch))
                }

                else -> {}
            }


            requireView().findViewById<TextView>(R.id.locationInfoClubTitle)
                ?.setText(args.getString(CLUB_TITLE))
            requireView().findViewById<TextView>(R.id.locationInfoAddress1)
                ?.setText(args.getString(CLUB_ADDRESS_1))
            // Joins the three fields into one line; for example, Denver, CO and 80202 become
            // "Denver, CO 80202".
            requireView().findViewById<TextView>(R.id.locationInfoCityStateZip)?.setText(
                args.getString(CLUB_CITY) + ", " + args.getString(CLUB_STATE) + " " + args.getString(
                    CLUB_ZIPCODE
                )
            )

            // Bundle.getString with a default returns "" both for a missing key and for a stored
            // null phone, so phoneNumber is never null.
            val phoneNumber: String = args.getString(CLUB_PHONE_NUMBER, "")

            requireView().findViewById<Button>(R.id.locationInfoCallButtonRedesign)
                ?.apply {
                    // INVISIBLE rather than GONE keeps the button's space in the layout when there
                    // is no number to call.
                    visibility = if (phoneNumber.isBlank()) View.INVISIBLE else View.VISIBLE

                    setOnClickListener {
                        context?.let {
                            Utils.callNumber(phoneNumber, it)
                        }
                    }
                }

            requireView().findViewById<Button>(R.id.locationInfoDirectionsButtonRedesign)
                ?.setOnClickListener {
                    activity?.let {
                        // Missing coordinates fall back to 0.0. The address, city and zip are
                        // passed on as stored and may be null.
                        LocationUtils.showDirections(
                            it,
                            args.getDouble(CLUB_LATITUDE, 0.0),
                            args.getDouble(CLUB_LONGITUDE, 0.0),
                            args.getString(CLUB_ADDRESS_1),
                            args.getString(CLUB_CITY),
                            args.getString(CLUB_ZIPCODE)
                        )
                    }
                }
        } ?: dismiss()

        // The adapter is attached before any data arrives. showLoading(true) first fills it with a
        // single progress row.
        requireView().findViewById<RecyclerView>(R.id.locationInfoHoursRecyclerRedesign)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = hoursAdapter
        }

        // All seven day buttons are bold. Selection is shown by tint, not by weight.
        requireView().findViewById<RadioButton>(R.id.sundayRedesign)
            .setTypeface(Typeface.DEFAULT_BOLD)
        requireView().findViewById<RadioButton>(R.id.mondayRedesign)
            .setTypeface(Typeface.DEFAULT_BOLD)
        requireView().findViewById<RadioButton>(R.id.tuesdayRedesign)
            .setTypeface(Typeface.DEFAULT_BOLD)
        requireView().findViewById<RadioButton>(R.id.wednesdayRedesign)
            .setTypeface(Typeface.DEFAULT_BOLD)
        requireView().findViewById<RadioButton>(R.id.thursdayRedesign)
            .setTypeface(Typeface.DEFAULT_BOLD)
        requireView().findViewById<RadioButton>(R.id.fridayRedesign)
            .setTypeface(Typeface.DEFAULT_BOLD)
        requireView().findViewById<RadioButton>(R.id.saturdayRedesign)
            .setTypeface(Typeface.DEFAULT_BOLD)

        requireView().findViewById<ImageView>(R.id.locationInfoClose)?.setOnClickListener {
            dismiss()
        }

        requireView().findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<RadioGroup>(R.id.locationInfoDaysGroupRedesign)?.apply {
            for (i in 0 until this.childCount) {
                val btn = getChildAt(i)
                // Child index i maps to day i + 1. This matches the Calendar.DAY_OF_WEEK numbers
                // used by selectCurrentDay only when the group holds the buttons Sunday through
                // Saturday in order.
                btn.setOnClickListener {
                    // Resets every day's text colour and tint before marking the clicked one.
                    requireView().findViewById<RadioGroup>(R.id.locationInfoDaysGroupRedesign)
                        ?.apply {
                            for (i in 0 until childCount) {
                                (getChildAt(i))?.apply {
                                    this@LocationInfoRedesignFragment.context?.let { ctx ->
                                        (this as? RadioButton)?.setTextColor(
                                            ContextCompat.getColor(
                                                ctx,
                                                R.color.white
                                            )
                                        )
                                    }
                                    // Clearing the tint removes the highlight that setChecked put
                                    // on any earlier selection.
                                    backgroundTintList = null
                                }
                            }
                        }

                    (it as? RadioButton)?.setChecked()
                    // Uses the outer loop's i, captured fresh on each iteration; the inner loop's
                    // i shadows it only inside the reset block. For example, tapping the third
                    // child loads day 3.
                    setupHours(i + 1)
                }
            }
        }
        // When isHomeClub is true the home-club marker and text are hidden; when it is false they
        // show.
        requireView().findViewById<View>(R.id.isHomeClubImage).visibility =
            if (isHomeClub) View.GONE else View.VISIBLE
        requireView().findViewById<View>(R.id.isHomeClubText).visibility =
            if (isHomeClub) View.GONE else View.VISIBLE

        // For villasport, the button is hidden when the user's favorite organization is 1116.
        // Otherwise it shows only if isHomeClub is true and this club is not 1116. With no stored
        // user, the layout's own visibility stays.
        if (Flavor.flavor == Flavor.villasport) {
            user?.let { user ->
                if (user.favoriteOrganizationID == 1116) {
                    requireView().findViewById<View>(R.id.makeHomeClubBtn).visibility = View.GONE
                } else {
                    requireView().findViewById<View>(R.id.makeHomeClubBtn).visibility =
                        if (isHomeClub && clubID != 1116) View.VISIBLE else View.GONE
                }
            }
        } else {
            requireView().findViewById<View>(R.id.makeHomeClubBtn).visibility =
                if (isHomeClub) View.VISIBLE else View.GONE
        }

        requireView().findViewById<ConstraintLayout>(R.id.makeHomeClubBtn)
            .setOnClickListener {
                // Reads CLUB_ID from the arguments again at click time and sends 0 when the
                // arguments are gone.
                changeHomeClub(arguments?.getInt(CLUB_ID) ?: 0)
            }


        requireView().findViewById<Button>(R.id.findmoreLocationsBtn).let {
            // Only cambridgegroup shows the find-more-locations button.
            it.visibility = if (Flavor.flavor == Flavor.cambridgegroup) {
                View.VISIBLE
            } else {
                View.GONE
            }

            it.setOnClickListener {
                onFindMoreLocationsClick()
            }
        }

        requireView().findViewById<View>(R.id.clubUpdatedPopup).findViewById<AppCompatButton>(R.id.updatedHomeClubOkButton)
            .setOnClickListener {
                // Closes the confirmation popup and brings back the call and directions buttons
                // that showLocationUpdatedView hid.
                requireView().findViewById<View>(R.id.clubUpdatedPopup).visibility = View.GONE
                requireView().findViewById<View>(R.id.locationInfoCallButtonRedesign).visibility =
                    View.VISIBLE
                requireView().findViewById<View>(R.id.locationInfoDirectionsButtonRedesign).visibility =
                    View.VISIBLE
            }
    }

    private fun setupHours(day: Int) {
        // Builds one item per stored schedule for the chosen day. The first schedule is Main and
        // the rest are Other, and an empty list yields no items. Every item gets the isOpenedNow
        // callback, so any of them can reveal the open-now label.
        val items = clubHoursAll.mapIndexed { i, item ->
            ClubHoursInfoDisplayableItemRedesign(
                clubHoursAll = item,
                day = day,
                type = if (i == 0) ClubHoursAllTypeRedesign.Main else ClubHoursAllTypeRedesign.Other,
                isOpenedNow = {
                    isOpenedNow()
                }
            )
        }
        hoursAdapter.updateItems(items)
    }

    private fun isOpenedNow() {
        // Only turns the label on; nothing else in this class hides it after setupView.
        requireView().findViewById<View>(R.id.locationInfoOpenNow).visibility = View.VISIBLE
    }

    private fun showLoading(isShow: Boolean) {
        // true replaces the list with one progress row and hides the days and divider behind the
        // spinner. false shows them again and calls selectCurrentDay, which replaces the progress
        // row with today's hours. After a failed fetch clubHoursAll is still empty, so the list
        // ends with no rows.
        if (isShow) {
            hoursAdapter.updateItems(listOf(ProgressDisplayableItem()))
        } else {
            selectCurrentDay()
        }

        requireView().findViewById<View>(R.id.locationInfoPb).visibility =
            if (isShow) View.VISIBLE else View.GONE
        requireView().findViewById<RadioGroup>(R.id.locationInfoDaysGroupRedesign)?.visibility =
            if (isShow) View.GONE else View.VISIBLE
        requireView().findViewById<View>(R.id.locationInfoTopDividerRedesign)?.visibility =
            if (isShow) View.GONE else View.VISIBLE
    }

    private fun fetchHoursData() {
        // With no arguments there is no request and nothing is added to disposable. doOnSubscribe
        // switches loading on before the call starts.
        val dsp = arguments?.getInt(CLUB_ID)?.let { clubID ->
            appService.getOrganizationHoursAllDays(organizationId = clubID)
                .doOnSubscribe {
                    showLoading(true)
                }
                .subscribe({
                    // Appends before showLoading(false) runs, so the setupHours call from
                    // selectCurrentDay sees the new hours.
                    clubHoursAll.addAll(it)
                    showLoading(false)
                }, {
                    // Failures are recorded, and the days come back in place of the spinner.
                    FirebaseCrashlytics.getInstance().recordException(it)
                    showLoading(false)
                })
        }
        dsp?.addTo(disposable)
    }

    private fun selectCurrentDay() {
        // Any exception here, such as requireView failing when no view exists, is swallowed, and
        // no day is selected.
        try {
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so current - 1 indexes the list.
            // For example, Wednesday gives 4, which picks wednesdayRedesign at index 3 and calls
            // setupHours(4). getOrNull skips any value out of range.
            val current = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
            listOf<RadioButton>(
                requireView().findViewById(R.id.sundayRedesign),
                requireView().findViewById(R.id.mondayRedesign),
                requireView().findViewById(R.id.tuesdayRedesign),
                requireView().findViewById(R.id.wednesdayRedesign),
                requireView().findViewById(R.id.thursdayRedesign),
                requireView().findViewById(R.id.fridayRedesign),
                requireView().findViewById(R.id.saturdayRedesign),
            ).getOrNull(current - 1)?.let {
                it.setChecked()
                setupHours(current)
            }
        } catch (ignore: Exception) { }
    }

    /**
     * Marks one day button by checking it, tagging it true and tinting it with the same flavor
     * color as the toolbar. It does not clear the other buttons; the click handler resets them
     * before calling this.
     */
    private fun RadioButton.setChecked() {
        this.isChecked = true
        this.tag = true
        this.backgroundTintList = when (Flavor.flavor) {
            Flavor.coloradoathleticclub -> ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.newMexicoColor
                )
            )

            else -> ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorCheckinButton
                )
            )
        }
    }

    private fun changeHomeClub(organizationId: Int) {
        // hasReLoggedIn is shared by the nested changeClub and its retry. Each call therefore
        // makes at most two update requests: the first one, and one more after a successful
        // reLogin.
        var hasReLoggedIn = false
        (requireActivity() as? ProgressInterface)?.show()
        requireView().findViewById<View>(R.id.mainProgressBar).apply {
            this.visibility = View.VISIBLE
            // Here view is the fragment's root, not the progress bar. The whole sheet stays
            // disabled until a success or failure path enables it again.
            view?.setAllEnabled(false)
        }

        fun changeClub() {
            // The user is read again on each attempt, so the retry uses whatever User.get returns
            // after reLogin.
            val user = User.get(requireContext())
            val dsp = user?.let { user ->
                user.updateFavoriteClub(
                    appService,
                    organizationId,
                    requireContext(),
                    user.appUserId
                ).subscribe({ organization ->
                    observedPreferences.homeClub = organization
                    (requireActivity() as MainActivity).changeTheme(organization)
                    // On success, this stores the new home club, re-themes the activity, flips the
                    // marker and button, releases the progress and disabled state, and then shows
                    // the popup.
                    isHomeClub = true
                    requireView().findViewById<View>(R.id.isHomeClubImage).visibility =
                        if (isHomeClub) View.VISIBLE else View.GONE
                    requireView().findViewById<View>(R.id.isHomeClubText).visibility =
                        if (isHomeClub) View.VISIBLE else View.GONE
                    requireView().findViewById<View>(R.id.homeClubLabel).visibility =
                        if (isHomeClub) View.VISIBLE else View.GONE

                    requireView().findViewById<View>(R.id.makeHomeClubBtn).visibility =
                        if (isHomeClub) View.GONE else View.VISIBLE
                    requireView().findViewById<View>(R.id.mainProgressBar).visibility = View.GONE
                    (requireActivity() as? ProgressInterface)?.hide()
                    view?.setAllEnabled(true)
                    // Repackages the Organization as a ClubDetailed for the popup; the coordinates
                    // become strings here.
                    showLocationUpdatedView(
                        ClubDetailed(
                            organization.address1,
                            organization.address2,
                            organization.city,
                            organization.hoursName,
                            organization.latitude.toString(),
                            organization.longitude.toString(),
                            organization.organizationID,
                            organization.organizationName,
                            organization.phone,
                            organization.state,
                            organization.zipcode
                        )
                    )
                }, { t: Throwable ->
                    if (hasReLoggedIn) {
                        (requireActivity() as? ProgressInterface)?.hide()
                        // Second failure: this releases the progress and disabled views, then logs
                        // and records the error.
                        requireView().findViewById<View>(R.id.mainProgressBar).visibility = View.GONE
                        view?.setAllEnabled(true)
                        t.logError("changeHomeClub club failed")
                        FirebaseCrashlytics.getInstance().recordException(t)
                    } else {
                        // First failure: this logs in again and, if that succeeds, marks the retry
                        // and runs changeClub once more. A failed login is handled inside reLogin.
                        reLogin {
                            hasReLoggedIn = true
                            changeClub()
                        }
                    }
                })
            }
            dsp?.addTo(disposable)
        }
        // Starts the first attempt.
        changeClub()
    }

    private fun reLogin(callBack: () -> Unit) {
        // Logs in with the stored username and password. callBack runs only when the login
        // succeeds; a login error releases the UI and records the error.
        val preferences = UserPreferences(requireContext())
        val email = preferences.loginUsername
        val password = preferences.loginPassword
        // Needs an App application with a loginService plus a stored username and password. If any
        // is missing nothing subscribes, the callback never runs and the sheet is released.
        val dsp = (requireActivity().application as? App)?.loginService?.let { loginService ->
            email?.let { destEmail ->
                password?.let { destPassword ->
                    User.login(loginService, requireContext(), destEmail, destPassword)
                        .subscribe({
                            callBack.invoke()
                        }, { t: Throwable ->
                            (requireActivity() as? ProgressInterface)?.hide()
                            requireView().findViewById<View>(R.id.mainProgressBar).visibility = View.GONE
                            view?.setAllEnabled(true)
                            t.logError("changeHomeClub club failed (relogin)")
                            FirebaseCrashlytics.getInstance().recordException(t)
                        })
                }
            }
        }
        // When no login was started, no handler will release the progress bar and disabled views,
        // so it is done here.
        if (dsp == null) {
            (requireActivity() as? ProgressInterface)?.hide()
            requireView().findViewById<View>(R.id.mainProgressBar).visibility = View.GONE
            view?.setAllEnabled(true)
        }
        dsp?.addTo(disposable)
    }

    private fun onFindMoreLocationsClick() {
        (requireActivity() as? MainActivity)?.navigateToOld(FindMoreLocationsFragment())
        dismiss()
    }

    private fun showLocationUpdatedView(club: ClubDetailed) {
        // Skips missing parts and trims the trailing separator. For example, "Denver", "CO" and no
        // zip give "Denver, CO". "Denver" with no state or zip gives "Denver, ", which trims to
        // "Denver," and then loses the comma.
        val locationText =
            "${club.city?.let { "$it, " } ?: ""}${club.state?.let { "$it " } ?: ""}${club.zipcode ?: ""}"
                .trim().removeSuffix(",")
        val updatedPopup = requireView().findViewById<View>(R.id.clubUpdatedPopup)
        updatedPopup.apply {
            findViewById<TextView>(R.id.updatedHomeClubName).text = club.organizationName
            findViewById<TextView>(R.id.updatedHomeClubAddress1).text = club.address1
            findViewById<TextView>(R.id.updatedHomeClubAddress2).text = locationText
        }

        // The call and directions buttons are hidden while the popup shows, and its OK button
        // brings them back.
        requireView().findViewById<View>(R.id.locationInfoCallButtonRedesign).visibility =
            View.GONE
        requireView().findViewById<View>(R.id.locationInfoDirectionsButtonRedesign).visibility =
            View.GONE
        // After showing the popup, this logs a CLUB_CHANGED event and sets a user property to the
        // club name through MainActivity's analytics.
        updatedPopup.visibility = View.VISIBLE

        (activity as MainActivity).analytics.trackEvent(
            Analytics.AnalyticsEvent(
                Analytics.ScreenName.CLUB_CHANGED,
                Analytics.ScreenClass.MA
            )
        )
        (activity as MainActivity).analytics.trackUserProperty(club.organizationName)
    }

    /**
     * Recurses through every descendant, so every nested control gets the same flag; for example,
     * the root, a layout inside it and a button inside that are all disabled together.
     */
    fun View.setAllEnabled(enabled: Boolean) {
        isEnabled = enabled
        if (this is ViewGroup) children.forEach { child -> child.setAllEnabled(enabled) }
    }

    companion object {

        /**
         * These argument keys are shared by both getInstance overloads and by the readers in
         * onViewCreated, setupView, fetchHoursData and the make-home click.
         */
        private const val CLUB_ID = "clubId"
        private const val CLUB_TITLE = "clubTitle"
        private const val CLUB_ADDRESS_1 = "clubAddress1"
        private const val CLUB_LATITUDE = "clubLatitude"
        private const val CLUB_LONGITUDE = "clubLongitude"
        private const val CLUB_PHONE_NUMBER = "clubPhoneNumber"
        private const val CLUB_CITY = "clubCity"
        private const val CLUB_STATE = "clubState"
        private const val CLUB_ZIPCODE = "clubZipcode"

        /**
         * Organization has numeric coordinates, which are stored as they are.
         */
        fun getInstance(club: Organization) = LocationInfoRedesignFragment().apply {
            arguments = Bundle().apply {
                putInt(CLUB_ID, club.organizationID)
                putString(CLUB_TITLE, club.organizationName)
                putString(CLUB_ADDRESS_1, club.address1)
                putString(CLUB_CITY, club.city)
                putString(CLUB_STATE, club.state)
                putString(CLUB_ZIPCODE, club.zipcode)
                putDouble(CLUB_LATITUDE, club.latitude)
                putDouble(CLUB_LONGITUDE, club.longitude)
                putString(CLUB_PHONE_NUMBER, club.phone)
            }
        }

        /**
         * ClubDetailed holds coordinates as strings. A null or unparseable value becomes 0.0; for
         * example, "39.7" gives 39.7 and "" gives 0.0.
         */
        fun getInstance(club: ClubDetailed) = LocationInfoRedesignFragment().apply {
            arguments = Bundle().apply {
                putInt(CLUB_ID, club.organizationID)
                putString(CLUB_TITLE, club.organizationName)
                putString(CLUB_ADDRESS_1, club.address1)
                putString(CLUB_CITY, club.city)
                putString(CLUB_STATE, club.state)
                putString(CLUB_ZIPCODE, club.zipcode)
                putDouble(CLUB_LATITUDE, club.latitude?.toDoubleOrNull() ?: 0.0)
                putDouble(CLUB_LONGITUDE, club.longitude?.toDoubleOrNull() ?: 0.0)
                putString(CLUB_PHONE_NUMBER, club.phone)
            }
        }
    }
}
