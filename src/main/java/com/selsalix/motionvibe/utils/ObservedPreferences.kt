/*
 * Keeps the home club and the bucks data as JSON in the default shared preferences and announces
 * every write on a PublishSubject. Subscribers to observable get a HomeClub or FFCBucks item and
 * read that property again; the item names what changed, not its new value. A PublishSubject sends
 * only to current subscribers, so a later subscriber must read the properties itself.
 */
package com.selsalix.motionvibe.utils

import android.content.Context
import androidx.preference.PreferenceManager
import com.selsalix.motionvibe.api.model.FFCBucksData
import com.selsalix.motionvibe.api.model.Organization
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** Stored values whose changes the screens observe. */
class ObservedPreferences(context: Context) {

    sealed class ObservedDataType {
        object HomeClub : ObservedDataType()
        object FFCBucks : ObservedDataType()
    }

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val changes = PublishSubject.create<ObservedDataType>()

    val observable: Observable<ObservedDataType> = changes

    var homeClub: Organization?
        get() = GsonSharedPreference(preferences, "homeClub", Organization::class.java).getValue()
        set(value) {
            GsonSharedPreference(preferences, "homeClub", Organization::class.java).setValue(value)
            // The event is sent after the write, so a listener that reads the property sees the
            // new value.
            changes.onNext(ObservedDataType.HomeClub)
        }

    var ffcBucksData: FFCBucksData?
        get() = GsonSharedPreference(preferences, "ffcBucksData", FFCBucksData::class.java).getValue()
        set(value) {
            GsonSharedPreference(preferences, "ffcBucksData", FFCBucksData::class.java).setValue(value)
            changes.onNext(ObservedDataType.FFCBucks)
        }
}
