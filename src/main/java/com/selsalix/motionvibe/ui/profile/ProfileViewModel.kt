/*
 * Gives the profile screen the member's home club, read afresh on each call from the app's
 * ObservedPreferences, or null when none is stored.
 */
package com.selsalix.motionvibe.ui.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.selsalix.motionvibe.App
import com.selsalix.motionvibe.api.model.Organization

class ProfileViewModel(application: Application) : AndroidViewModel(application) {

    fun getFavoriteOrganization(): Organization? = getApplication<App>().observedPreferences.homeClub
}
