/*
 * Lists the network's clubs nearest first, marking the home club and the member's favorites. Three
 * sources are zipped: all clubs, the member's clubs (used as the favorites) and the last known
 * location; each club becomes a row with its distance in miles. The list loads when the view is
 * created and again on each observed home-club change. The heart flips a favorite on the server
 * and, on success, on the row itself.
 */
package com.selsalix.motionvibe.ui.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.patloew.rxlocation.RxLocation
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.ClubDetailed
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.FindMoreLocationsItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.ObservedPreferences
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.showDialogFragment
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

/** All clubs of the network, the home club marked; a heart keeps a club as a favorite. */
@AndroidEntryPoint(BaseFragment::class)
class FindMoreLocationsFragment : Hilt_FindMoreLocationsFragment() {

    override val layoutId: Int = R.layout.fragment_find_more_locations
    override val navigationSettings: NavigationSettings? = null

    @Inject
    lateinit var rxLocation: RxLocation

    /**
     * Kept on the fragment so toggleFavorite can hand the current rows back to it.
     */
    private val adapter = DelegateAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.findMoreLocationsRecycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@FindMoreLocationsFragment.adapter
        }
        loadClubs()
        // A club made the home club from its sheet moves the mark.
        observedPreferences.observable
            .filter { it is ObservedPreferences.ObservedDataType.HomeClub }
            .subscribe { loadClubs() }
            .addTo(disposable)
    }

    private fun loadClubs() {
        // Without a stored user nothing loads and the list stays as it was.
        val user = User.get(requireContext()) ?: return
        // zip waits for one value from each source; without location permission the location
        // source still emits an empty list, so the clubs load without distances.
        Observables.zip(
            user.getOrganizationsAsClubs(appService),
            user.getOrganizationsByMember(appService, user.appUserId),
            lastLocation()
        ) { clubs, favorites, location ->
            clubs.map { club ->
                val miles = location.firstOrNull()?.distanceTo(Location("").apply {
                    // A missing or unparsable coordinate becomes 0.0, so such a club is measured
                    // to the point 0, 0.
                    latitude = club.latitude?.toDoubleOrNull() ?: 0.0
                    longitude = club.longitude?.toDoubleOrNull() ?: 0.0
                })?.div(METERS_PER_MILE)
                // distanceTo gives meters, divided here into miles: 3218.688 m gives 2.0. Without
                // a location the distance text is empty and distanceNum is 0, so the stable
                // sortedBy keeps the server's order.
                FindMoreLocationsItem(
                    club = club,
                    isHomeClub = club.organizationID == user.favoriteOrganizationID,
                    distance = miles?.let { getString(R.string.findMoreLocations_distance, it) } ?: "",
                    distanceNum = miles ?: 0f,
                    isFavorite = favorites.any { it.organizationID == club.organizationID },
                    itemSelected = false,
                    moreInfoClick = ::showClubInfo,
                    onHeartClick = ::toggleFavorite
                )
            }.sortedBy { it.distanceNum }
        }
            .attachProgressInterface(activity as ProgressInterface)
            .subscribe({ adapter.updateItems(it) }, { FirebaseCrashlytics.getInstance().recordException(it) })
            .addTo(disposable)
    }

    /** The device's last known location as a list of one; empty when it knows none. */
    private fun lastLocation(): Observable<List<Location>> {
        // Without fine location permission no location is looked up; the permission is not
        // requested here.
        val permission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
        if (permission != PackageManager.PERMISSION_GRANTED) return Observable.just(emptyList())
        // An absent last location and an error both become an empty list, so a failed lookup never
        // fails the zip; the result comes back on the main thread.
        return rxLocation.location().lastLocation()
            .map { listOf(it) }
            .toSingle(emptyList())
            .onErrorReturnItem(emptyList())
            .toObservable()
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun showClubInfo(club: ClubDetailed) {
        showDialogFragment(LocationInfoRedesignFragment.getInstance(club))
    }

    private fun toggleFavorite(item: FindMoreLocationsItem) {
        // Without a stored user or a club on the row, the tap does nothing.
        val user = User.get(requireContext()) ?: return
        val club = item.club ?: return
        // Sends the opposite of the row's flag; the heart changes only if some answer's Value
        // starts with "Success", and errors are only recorded.
        appService.setClubFavorite(user.appUserId, club.organizationID, !item.isFavorite)
            .subscribe({ answer ->
                if (answer.any { it.Value.startsWith("Success") }) {
                    // The row object is changed in place, so handing back the same rows is enough
                    // for the adapter.
                    item.isFavorite = !item.isFavorite
                    // Rows are rebound on every update (FindMoreLocationsItem.isSameContent).
                    adapter.updateItems(adapter.toList())
                }
            }, { FirebaseCrashlytics.getInstance().recordException(it) })
            .addTo(disposable)
    }

    companion object {
        /**
         * Meters in an international mile.
         */
        private const val METERS_PER_MILE = 1609.344f
    }
}
