/*
 * Holds a member's profile as Gson parses it from server JSON, and keeps one copy in default
 * shared preferences under the key "user" through GsonSharedPreference. The companion's login
 * calls store the fetched User only when appUserId is non-zero, then emit Unit, so callers read
 * the stored copy afterwards through get; clear writes null under the same key. signup checks a
 * barcode login against a typed last name and stores nothing. Instance methods feed this user's
 * IDs into AppService calls, and updateFavoriteClub chains an update, a stored-profile refresh and
 * an organization fetch in that order.
 */
package com.selsalix.motionvibe.api.model

import android.content.Context
import androidx.preference.PreferenceManager
import com.google.gson.annotations.SerializedName
import com.selsalix.motionvibe.BuildConfig
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.AppService
import com.selsalix.motionvibe.api.LoginService
import com.selsalix.motionvibe.utils.GsonSharedPreference
import io.reactivex.Observable
import java.util.Locale

/**
 * Field names map to server JSON keys via SerializedName, so renaming a Kotlin property is safe
 * but changing a SerializedName string breaks parsing and reading back stored copies.
 */
class User(
    @SerializedName("SessionID") val sessionId: String?,
    @SerializedName("AppUserID") val appUserId: Int,
    @SerializedName("NetworkUserName") val networkUserName: String?,
    // Transient: save keeps no password in the stored JSON (the login form's is in UserPreferences).
    @Transient @SerializedName("Password") val password: String?,
    @SerializedName("FirstName") val firstName: String?,
    @SerializedName("LastName") val lastName: String?,
    @SerializedName("ProfileFileNameMobile") val profileFileName: String?,
    @SerializedName("Email") val email: String?,
    @SerializedName("ScreenName") val screenName: String?,
    @SerializedName("NetworkMemberID") val networkMemberId: Int?,
    @SerializedName("MemberID") val memberId: String?,
    @SerializedName("FullName") val fullName: String?,
    @SerializedName("FavoriteOrganizationID") val favoriteOrganizationID: Int,
    @SerializedName("DeviceToken") val deviceToken: String?,
    @SerializedName("PrimaryClubID") val primaryClubID: String?,
    @SerializedName("About") val about: String?,
    @SerializedName("TotalCheckIns") val totalCheckIns: Int?,
    @SerializedName("MemberType") val memberType: String?,
    @SerializedName("UserName") val userName: String,
    @SerializedName("TotalVibing") val totalFollowing: Int,
    @SerializedName("TotalFavorites") val totalFavorites: Int,
    @SerializedName("AppUserType") val appUserType: String,
    @SerializedName("Phone") val phone: String,
    @SerializedName("DOB") val dob: String,
    @SerializedName("RewardPoints") val rewardPoints: Int,
    @SerializedName("RewardExpirationDate") val rewardExpirationDate: String
) {

    // Overwrites whatever is stored under "user"; get and clear must keep using the same key and
    // class.
    fun save(context: Context) {
        GsonSharedPreference(
            PreferenceManager.getDefaultSharedPreferences(context),
            "user",
            User::class.java
        )
            .setValue(this)
    }

    companion object {
        /**
         * Returns the User that save last stored under "user", typed as nullable.
         */
        fun get(context: Context): User? {
            return GsonSharedPreference(
                PreferenceManager.getDefaultSharedPreferences(context),
                "user",
                User::class.java
            ).getValue()
        }

        /**
         * Wraps the network call so the caller sees only success or failure; setDisposable ties
         * the inner subscription to the outer one, so disposing the result also disposes the
         * request.
         */
        fun login(
            loginService: LoginService,
            context: Context,
            username: String,
            password: String
        ): Observable<Unit> {

            return Observable.create<Unit> { emitter ->
                emitter.setDisposable(loginService.login(username, password)
                    .subscribe({
                        // A reply with appUserId 0 is not saved, yet Unit is still emitted on the
                        // next line, so success here does not by itself mean a user is stored.
                        if (it.appUserId != 0)
                            it.save(context)
                        emitter.onNext(Unit)
                    }, {
                        emitter.tryOnError(it)
                    }))
            }
        }

        fun loginBarcode(
            loginService: LoginService,
            context: Context,
            barcode: String
        ): Observable<Unit> {

            // Same flow as login, but the server looks the member up by barcode alone.
            return Observable.create<Unit> { emitter ->
                emitter.setDisposable(loginService.loginBarcode(barcode)
                    .subscribe({
                        if (it.appUserId != 0)
                            it.save(context)
                        emitter.onNext(Unit)
                    }, {
                        emitter.tryOnError(it)
                    }))
            }
        }

        /**
         * Uses the barcode login only to look up an existing member and emits that User unsaved,
         * leaving storage to the caller.
         */
        fun signup(
            loginService: LoginService,
            context: Context,
            barcode: String,
            lastName: String
        ): Observable<User> {
            return Observable.create { emitter ->
                emitter.setDisposable(loginService.loginBarcode(barcode)
                    .subscribe({
                        // A zero ID or missing session counts as a failed lookup and becomes a
                        // generic error rather than a User.
                        if (it.appUserId == 0 || it.sessionId == null) {
                            emitter.tryOnError(Exception(context.getString(R.string.error_somethingWentWrong)))
                        } else {
                            // Compares case-insensitively with Locale.ROOT, so "Smith" typed as
                            // "SMITH" passes; a null lastName from the server never equals the
                            // typed string and fails.
                            if (it.lastName?.toLowerCase(Locale.ROOT) != lastName.toLowerCase(Locale.ROOT)) {
                                emitter.tryOnError(Exception(context.getString(R.string.error_lastNameDoesNotMatch)))
                            } else {
                                emitter.onNext(it)
                            }
                        }
                    }, {
                        emitter.tryOnError(it)
                    }))
            }
        }

        /**
         * Passes null to the same "user" preference that save and get use.
         */
        fun clear(context: Context) {
            GsonSharedPreference(
                PreferenceManager.getDefaultSharedPreferences(context),
                "user",
                User::class.java
            )
                .setValue(null)
        }

        /**
         * Fetches the profile by ID and, unlike login, both saves it and emits it, so subscribers
         * get the fresh User and later get calls return it.
         */
        fun getAppUserInfo(appService: AppService, appUserId: Int, context: Context): Observable<User> {
            return Observable.create { emitter ->
                emitter.setDisposable(appService.getUserInfoByAppUserId(
                    appUserId
                ).subscribe({
                    // An ID of 0 in the reply is treated as failure, so nothing is saved over the
                    // stored profile.
                    if (it.appUserId == 0) {
                        emitter.tryOnError(Exception("Failed to update user info"))
                    } else {
                        it.save(context)
                        emitter.onNext(it)
                    }
                }, {
                    emitter.tryOnError(it)
                }))
            }
        }
    }

    fun getFavoriteOrganization(appService: AppService): Observable<Organization> {
        return appService.getOrganization(organizationId = favoriteOrganizationID)
    }

    fun getScheduleList(appService: AppService): Observable<List<ScheduleItem>> {
        return appService.getScheduleList(appUserId = appUserId)
    }

    fun getOrganizationsAsClubs(appService: AppService): Observable<List<ClubDetailed>> {
        return appService.getOrganizationsAsClubs()
    }

    // Every argument defaults to this user's current value, so a caller names only what changes;
    // for example, updateFavoriteClub passes only newHomeClubId and the rest go out unchanged.
    fun updateInfo(
        appService: AppService,
        newAppUserId: Int = appUserId,
        newFirstName: String? = firstName,
        newLastName: String? = lastName,
        newUserName: String? = networkUserName,
        newPassword: String? = password,
        newEmail: String? = email,
        newNetworkId: Int = BuildConfig.NETWORK_ID,
        newHomeClubId: Int = favoriteOrganizationID

    ): Observable<List<IdValueResponse>> {
        // Null user name and password become empty strings before sending, while first name, last
        // name and email pass through as they are.
        return appService.updateUser(
            newAppUserId,
            newFirstName,
            newLastName,
            newUserName ?: "",
            newPassword ?: "",
            newEmail,
            newNetworkId,
            newHomeClubId
        )
    }

    // The appUserId parameter shadows the property; it, not this.appUserId, picks the profile
    // refreshed in the second step.
    fun updateFavoriteClub(
        appService: AppService,
        newHomeClubId: Int,
        context: Context,
        appUserId: Int
    ): Observable<Organization> {
        // ignoreElements turns each step into a completion signal, so andThen runs the update,
        // then refreshes and saves the profile (take(1) keeps only its first reply), then fetches
        // the new club; an error at any step skips the later ones.
        return updateInfo(appService, newHomeClubId = newHomeClubId).ignoreElements()
            .andThen(getAppUserInfo(appService, appUserId, context).take(1).ignoreElements())
            .andThen(appService.getOrganization(organizationId = newHomeClubId))
    }

    // Sends the IDs it is given, not this user's own fields.
    fun updateMemberId(
        appService: AppService,
        appUserId: Int,
        memberId: String?,
        networkId: Int
    ): Observable<List<IdValueResponse>> {
        return appService.updateMemberId(appUserId, memberId, networkId)
    }

    // Forwards the given image data and file name for the given appUserId unchanged.
    fun updateUserImage(
        appService: AppService, appUserId: Int, memberImage: String, fileName: String
    ): Observable<List<IdValueResponse>> {
        return appService.setUserImage(appUserId, memberImage, fileName)

    }

    // Takes appUserId as a parameter rather than reading this user's property.
    fun getOrganizationsByMember(appService: AppService, appUserId: Int): Observable<List<Organization>> {
        return appService.getOrganizationsByMember(appUserId = appUserId)
    }

    // Unlike getAppUserInfo, this passes networkId explicitly and neither checks the ID nor saves
    // the result.
    fun getUserInfoByAppUserId(appService: AppService, appUserId: Int, networkId: Int): Observable<User> {
        return appService.getUserInfoByAppUserId(appUserId, networkId)
    }
}
