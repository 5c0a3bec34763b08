package com.selsalix.motionvibe.ui.fragment

import android.Manifest
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.BuildConfig
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Images
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.ClubHours
import com.selsalix.motionvibe.api.model.ClubHoursAll
import com.selsalix.motionvibe.api.model.DepartmentImage
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.ScheduleItem
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.FeaturedLinkDisplayableItem
import com.selsalix.motionvibe.ui.adapter.HomeHeaderDisplayableItem
import com.selsalix.motionvibe.ui.adapter.HomeHeaderPayload
import com.selsalix.motionvibe.ui.adapter.ScheduleDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.createCalendarEvent
import com.selsalix.motionvibe.utils.onLinkClicked
import com.selsalix.motionvibe.utils.viewCreatedCalendarEvent
import com.selsalix.motionvibe.views.MotionvibeSnackbarView
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The home screen: the header, the featured links and the member's classes. */
class HomeFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_home
    override val navigationSettings: NavigationSettings? = null

    /**
     * The adapter lives on the fragment, so a new view shows the last rows until the new ones
     * arrive.
     */
    private val adapter = DelegateAdapter()

    private var header: HomeHeaderDisplayableItem? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.homeRecycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@HomeFragment.adapter
        }
        reload()
    }

    /** Loads the member's home club, its hours and the member's classes again and shows them. */
    fun reload() {
        // Without a view there is nothing to show; the next onViewCreated loads again.
        if (view == null) return
        val user = User.get(requireContext()) ?: return
        Observables.zip(
            user.getFavoriteOrganization(appService),
            appService.getOrganizationHoursAllDays(user.favoriteOrganizationID),
            user.getScheduleList(appService)
        )
            .attachProgressInterface(activity as ProgressInterface)
            .subscribe({ (organization, hours, schedule) ->
                // AccountFragment shows the home club from here.
                observedPreferences.homeClub = organization
                showHome(user, organization, hours, schedule)
            }, ::showError)
            .addTo(disposable)
    }

    private fun showHome(user: User, organization: Organization, hours: List<ClubHoursAll>, schedule: List<ScheduleItem>) {
        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        val header = HomeHeaderDisplayableItem(
            user = user,
            scheduleList = schedule,
            favoriteOrganizationID = user.favoriteOrganizationID,
            subNavItems = subNavItems(),
            checkInCount = user.totalCheckIns,
            appUserId = user.appUserId,
            // The header keeps the profile image hidden, so this is never called.
            onProfileClicked = {},
            onCheckInClicked = { (requireActivity() as MainActivity).showCheckInDialog(true) },
            onLinkClicked = { title, link, departmentId, depttypeId, _, _ ->
                openLink(user, title, link, departmentId, depttypeId)
            },
            onClubMoreInfoCLicked = {
                LocationInfoRedesignFragment.getInstance(organization)
                    .show(childFragmentManager, LocationInfoRedesignFragment::class.java.simpleName)
            },
            onFindMoreLocationClicked = {
                (requireActivity() as MainActivity).navigateToOld(FindMoreLocationsFragment())
            },
            canShowBadge = user.totalCheckIns != null,
            totalCheckinCount = user.totalCheckIns,
            // The server gives no banners, so there is none to close.
            onAppBannerClose = {},
            januaryPoints = user.rewardPoints,
            transition = "",
            activity = requireActivity() as AppCompatActivity,
            clubHours = hours.map { ClubHours(it.hoursOf(today), null, it.hoursName) },
            favoriteOrganization = organization,
            memberName = user.fullName ?: ""
        )
        this.header = header
        adapter.updateItems(
            listOf<DiffUtilDisplayableItem>(header) +
                    Images.ourFitnessPros.map {
                        FeaturedLinkDisplayableItem(it.title, it.link) { title, link, _ ->
                            openLink(user, title, link, null, null)
                        }
                    } +
                    schedule.map { scheduleRow(user, it) }
        )
    }

    /** The club menu tiles of the flavor; the header filters them for the member. */
    private fun subNavItems(): List<DepartmentImage> = when (Flavor.flavor) {
        Flavor.ymcaaustin -> Images.ymcaAustinImages
        Flavor.ymcalosalamos -> Images.ymcaLosAlamosImages
        Flavor.ymcafoothills -> Images.ymcaFoothillsImages
        Flavor.healthtrax -> Images.healthtraxImages
        Flavor.fitnessformula -> Images.fitnessFormulaTileForTesting
        Flavor.onelifegoogle -> Images.getOneLifeFakeImages()
        Flavor.shgoogle -> Images.getSportsHealthFakeImages()
        else -> Images.fakeImages
    }

    /** Opens [link] of a tile, a featured link or a class, with the member's values in it. */
    private fun openLink(user: User, title: String, link: String, departmentId: Int?, depttypeId: Int?) {
        // Some clubs' tiles carry no link yet.
        if (link.isBlank()) return
        onLinkClicked(title, memberLink(user, link, departmentId, depttypeId), null)
    }

    /**
     * [link] with the network's and the member's values in place of its bracketed tokens, which
     * Images spells in two ways. A tile's [departmentId] becomes the link's d and its
     * [depttypeId] is added as dt, so tiles that share a link open their own part of it; 0 or
     * null leaves the link as it is.
     */
    private fun memberLink(user: User, link: String, departmentId: Int?, depttypeId: Int?): String {
        val values = mapOf(
            "[NetworkID]" to BuildConfig.NETWORK_ID,
            "[NETWORK_ID]" to BuildConfig.NETWORK_ID,
            "[AppUserID]" to user.appUserId,
            "[appUserId]" to user.appUserId,
            "[FavoriteOrganizationID]" to user.favoriteOrganizationID,
            "[favoriteOrganizationID]" to user.favoriteOrganizationID
        )
        var url = values.entries.fold(link) { url, (token, value) -> url.replace(token, value.toString()) }
        if (departmentId != null && departmentId != 0) {
            val department = Regex("([?&]d=)[^&]*")
            url = if (department.containsMatchIn(url)) department.replace(url) { it.groupValues[1] + departmentId }
            else "$url&d=$departmentId"
        }
        if (depttypeId != null && depttypeId != 0) url += "&dt=$depttypeId"
        return url
    }

    private fun scheduleRow(user: User, item: ScheduleItem) = ScheduleDisplayableItem(
        eventID = item.eventID,
        scheduleID = item.scheduleID,
        scheduleDate = item.scheduleDate,
        startTime = item.startTime,
        duration = item.duration,
        isFavorite = item.isFavorite,
        activityName = item.activityName,
        activityLocation = item.activityLocation,
        instructorsNames = item.instructorsNames,
        instructorsPics = item.instructorsPics,
        registrationOpens = item.registrationOpens,
        isRegistrationOpen = item.isRegistrationOpen,
        isRegistered = item.isRegistered,
        isCheckinOpen = item.isCheckinOpen,
        hasCheckedIn = item.hasCheckedIn,
        isHighDemand = item.isHighDemand,
        onRegisterClick = { register(user, item) },
        emptySpots = item.emptySpots,
        waitlistPlace = item.waitlistPlace,
        notRegisteredWaitlistPlace = item.notRegisteredWaitlistPlace,
        tagLine = item.tagLine,
        onUnregisterClick = { unregister(user, item) },
        onCheckInClick = { checkIn(user, item) },
        onFavoriteClick = { eventId, isFavorite -> setFavorite(user, eventId, !isFavorite) },
        onRootClick = { item.bookingLink?.let { openLink(user, item.activityName, it, null, null) } }
    )

    /** Puts the server's [answer] in place of its class's row; returns the row's position or -1. */
    private fun updateRow(user: User, answer: ScheduleItem): Int {
        val rows = adapter.toList().toMutableList()
        val position = rows.indexOfFirst { it is ScheduleDisplayableItem && it.eventID == answer.eventID }
        if (position < 0) return position
        rows[position] = scheduleRow(user, answer)
        adapter.updateItems(rows)
        return position
    }

    private fun register(user: User, item: ScheduleItem) {
        appService.registerForClass(user.appUserId, item.eventID)
            .attachProgressInterface(activity as ProgressInterface)
            .subscribe({ answer ->
                updateRow(user, answer)
                // A full class gives a waitlist place instead of a spot.
                if (answer.isRegistered) {
                    showConfirmation(
                        if (answer.waitlistPlace != 0) R.string.schedule_waitlisted else R.string.schedule_registered,
                        answer,
                        R.drawable.ic_logo_nav
                    )
                    // createCalendarEvent measures the class between two "hh:mm a" clock times.
                    val clock = SimpleDateFormat("hh:mm a", Locale.getDefault())
                    val minutes = answer.duration.takeWhile { it.isDigit() }.toLongOrNull() ?: 0
                    createCalendarEvent(
                        requireContext(),
                        answer.activityName,
                        answer.scheduleDate,
                        answer.activityLocation,
                        clock.format(Date(answer.scheduleDate)),
                        clock.format(Date(answer.scheduleDate + minutes * 60_000))
                    )
                }
            }, ::showError)
            .addTo(disposable)
    }

    private fun unregister(user: User, item: ScheduleItem) {
        appService.unregisterFromClass(user.appUserId, item.eventID)
            .attachProgressInterface(activity as ProgressInterface)
            .subscribe({ answer ->
                updateRow(user, answer)
                if (!answer.isRegistered) {
                    showConfirmation(R.string.schedule_unregistered, answer, R.drawable.ic_logo_nav)
                    removeFromCalendar(answer)
                }
            }, ::showError)
            .addTo(disposable)
    }

    /** Removes the class from the device's calendar once the member lets the app at it. */
    private fun removeFromCalendar(item: ScheduleItem) {
        RxPermissions(requireActivity())
            .requestEach(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
            .all { it.granted }
            .subscribe({ granted ->
                if (granted) viewCreatedCalendarEvent(requireContext(), item.scheduleDate, item.activityName)
            }, ::showError)
            .addTo(disposable)
    }

    private fun checkIn(user: User, item: ScheduleItem) {
        appService.checkInToClass(user.appUserId, item.eventID)
            .attachProgressInterface(activity as ProgressInterface)
            .subscribe({ answer ->
                updateRow(user, answer)
                if (answer.hasCheckedIn) {
                    showConfirmation(R.string.schedule_checkedIn, answer, R.drawable.ic_logo_nav)
                    updateCheckIns(user)
                }
            }, ::showError)
            .addTo(disposable)
    }

    /** Reads the member's check-ins again (the refreshed user is stored) for the header's badge. */
    private fun updateCheckIns(user: User) {
        User.getAppUserInfo(appService, user.appUserId, requireContext())
            .subscribe({ refreshed ->
                header?.let {
                    it.totalCheckinCount = refreshed.totalCheckIns
                    adapter.notifyItemChanged(adapter.toList().indexOf(it), HomeHeaderPayload.TotalCheckins)
                }
            }, ::showError)
            .addTo(disposable)
    }

    private fun setFavorite(user: User, eventId: Int, isFavorite: Boolean) {
        appService.setClassFavorite(user.appUserId, eventId, isFavorite)
            .attachProgressInterface(activity as ProgressInterface)
            .subscribe({ answer ->
                val position = updateRow(user, answer)
                // The changed row is bound again in the next layout pass, which parks the heart,
                // so the Favorite payload animates it after that pass. It goes to the row's view
                // itself: bound in a layout pass the view is detached, and Lottie then holds
                // the animation back until the view is shown again.
                val recycler = view?.findViewById<RecyclerView>(R.id.homeRecycler)
                recycler?.post {
                    recycler.findViewHolderForAdapterPosition(position)?.let {
                        adapter.toList()[position].bindPartially(it.itemView, listOf(ScheduleDisplayableItem.ScheduleItemPaylaod.Favorite))
                    }
                }
                showConfirmation(
                    if (answer.isFavorite) R.string.schedule_favoriteAdded else R.string.schedule_favoriteRemoved,
                    answer,
                    if (answer.isFavorite) R.drawable.filled_heart else R.drawable.empty_heart
                )
            }, ::showError)
            .addTo(disposable)
    }

    private fun showConfirmation(@StringRes title: Int, item: ScheduleItem, @DrawableRes image: Int) {
        val content = MotionvibeSnackbarView(requireContext()).apply {
            this.title.text = getString(title)
            subTitle.text = getString(R.string.schedule_confirmation, item.activityName, item.startTime)
            img.setImageResource(image)
        }
        MotionvibeSnackbar(requireActivity().findViewById(android.R.id.content), content)
            .setDuration(BaseTransientBottomBar.LENGTH_LONG)
            .show()
    }

    private fun showError(error: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(error)
        Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
    }

    /** A Snackbar whose content is a [MotionvibeSnackbarView], which animates its image in. */
    private class MotionvibeSnackbar(parent: ViewGroup, content: MotionvibeSnackbarView) :
        BaseTransientBottomBar<MotionvibeSnackbar>(parent, content, content)
}
