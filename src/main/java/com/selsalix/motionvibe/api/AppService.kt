/*
 * Declares the club network's API as Retrofit form POSTs. Each method sends its arguments as
 * url-encoded fields to the named endpoint and yields an Observable of the Gson-decoded answer,
 * which ApiClient runs on the io scheduler and delivers on the main thread. Updates answer with a
 * list of IdValueResponse, while the schedule actions answer with a ScheduleItem for the class.
 * Where NetworkID defaults to BuildConfig.NETWORK_ID, callers can omit it; updateUser and
 * updateMemberId take it explicitly.
 */
package com.selsalix.motionvibe.api

import com.selsalix.motionvibe.BuildConfig
import com.selsalix.motionvibe.api.model.BillingHistoryItem
import com.selsalix.motionvibe.api.model.ClubDetailed
import com.selsalix.motionvibe.api.model.ClubHoursAll
import com.selsalix.motionvibe.api.model.IdValueResponse
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.ScheduleItem
import com.selsalix.motionvibe.api.model.User
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AppService {

    /**
     * Looks the member up by app user id within the network, and the answer decodes straight into
     * User.
     */
    @FormUrlEncoded
    @POST("AppUserInfo")
    fun getUserInfoByAppUserId(
        @Field("AppUserID") appUserId: Int,
        @Field("NetworkID") networkId: Int = BuildConfig.NETWORK_ID
    ): Observable<User>

    /**
     * Sends the whole profile in one call. Username and password are required; a null among the
     * other strings leaves that field out of the form.
     */
    @FormUrlEncoded
    @POST("AppUserUpdate")
    fun updateUser(
        @Field("AppUserID") appUserId: Int,
        @Field("FirstName") firstName: String?,
        @Field("LastName") lastName: String?,
        @Field("UserName") userName: String,
        @Field("Password") password: String,
        @Field("Email") email: String?,
        @Field("NetworkID") networkId: Int,
        @Field("HomeClubID") homeClubId: Int
    ): Observable<List<IdValueResponse>>

    /**
     * MainActivity treats the update as done when any reply value starts with "Success", and
     * otherwise shows the last value. A null memberId is left out of the form.
     */
    @FormUrlEncoded
    @POST("AppUserUpdateMemberID")
    fun updateMemberId(
        @Field("AppUserID") appUserId: Int,
        @Field("MemberID") memberId: String?,
        @Field("NetworkID") networkId: Int
    ): Observable<List<IdValueResponse>>

    /** [memberImage] is a base64 JPEG; the server then serves it at `<base>UserImages/<fileName>`. */
    @FormUrlEncoded
    @POST("AppUserImageSet")
    fun setUserImage(
        @Field("AppUserID") appUserId: Int,
        @Field("MemberImage") memberImage: String,
        @Field("FileName") fileName: String
    ): Observable<List<IdValueResponse>>

    /**
     * A null session id sends no SessionID field.
     */
    @FormUrlEncoded
    @POST("AppUserLogout")
    fun logout(
        @Field("AppUserID") appUserId: Int,
        @Field("SessionID") sessionId: String?
    ): Observable<List<IdValueResponse>>

    @FormUrlEncoded
    @POST("AppUserDelete")
    fun deleteAccount(
        @Field("AppUserID") appUserId: Int,
        @Field("NetworkID") networkId: Int = BuildConfig.NETWORK_ID
    ): Observable<List<IdValueResponse>>

    /** Dates are "MM/dd/yyyy", both days included. */
    @FormUrlEncoded
    @POST("AppUserBillingHistory")
    fun getBillingHistory(
        @Field("AppUserID") appUserId: Int,
        @Field("FromDate") fromDate: String,
        @Field("ToDate") toDate: String
    ): Observable<List<BillingHistoryItem>>

    /**
     * Answers a single Organization object, not a list.
     */
    @FormUrlEncoded
    @POST("OrganizationGet")
    fun getOrganization(
        @Field("OrganizationID") organizationId: Int
    ): Observable<Organization>

    /**
     * getOrganizationsAsClubs asks a different endpoint for the network's clubs as ClubDetailed,
     * whose coordinates are strings.
     */
    @FormUrlEncoded
    @POST("OrganizationList")
    fun getOrganizations(
        @Field("NetworkID") networkId: Int = BuildConfig.NETWORK_ID
    ): Observable<List<Organization>>

    @FormUrlEncoded
    @POST("OrganizationClubList")
    fun getOrganizationsAsClubs(
        @Field("NetworkID") networkId: Int = BuildConfig.NETWORK_ID
    ): Observable<List<ClubDetailed>>

    /** The member's favorite clubs. */
    @FormUrlEncoded
    @POST("OrganizationListByMember")
    fun getOrganizationsByMember(
        @Field("AppUserID") appUserId: Int
    ): Observable<List<Organization>>

    /**
     * The Boolean goes into the form as the text true or false.
     */
    @FormUrlEncoded
    @POST("OrganizationFavoriteSet")
    fun setClubFavorite(
        @Field("AppUserID") appUserId: Int,
        @Field("OrganizationID") organizationId: Int,
        @Field("IsFavorite") isFavorite: Boolean
    ): Observable<List<IdValueResponse>>

    /**
     * Answers one ClubHoursAll per kind of hours, each covering the whole week;
     * ClubHoursAll.hoursOf picks out a single day.
     */
    @FormUrlEncoded
    @POST("OrganizationHoursAllDays")
    fun getOrganizationHoursAllDays(
        @Field("OrganizationID") organizationId: Int
    ): Observable<List<ClubHoursAll>>

    /**
     * Each item carries the member's own registration, waitlist and check-in state for that class.
     */
    @FormUrlEncoded
    @POST("ScheduleList")
    fun getScheduleList(
        @Field("AppUserID") appUserId: Int
    ): Observable<List<ScheduleItem>>

    /** Takes a spot, or a waitlist place when the class is full; answers the class as the member now sees it. */
    @FormUrlEncoded
    @POST("ScheduleRegister")
    fun registerForClass(
        @Field("AppUserID") appUserId: Int,
        @Field("EventID") eventId: Int
    ): Observable<ScheduleItem>

    @FormUrlEncoded
    @POST("ScheduleUnregister")
    fun unregisterFromClass(
        @Field("AppUserID") appUserId: Int,
        @Field("EventID") eventId: Int
    ): Observable<ScheduleItem>

    /**
     * Answers the ScheduleItem for the class, whose HasCheckedIn and IsCheckinOpen fields a screen
     * can show.
     */
    @FormUrlEncoded
    @POST("ScheduleCheckIn")
    fun checkInToClass(
        @Field("AppUserID") appUserId: Int,
        @Field("EventID") eventId: Int
    ): Observable<ScheduleItem>

    /**
     * As with the other schedule actions, the returned item can replace the one with the same
     * eventID in a list.
     */
    @FormUrlEncoded
    @POST("ScheduleFavoriteSet")
    fun setClassFavorite(
        @Field("AppUserID") appUserId: Int,
        @Field("EventID") eventId: Int,
        @Field("IsFavorite") isFavorite: Boolean
    ): Observable<ScheduleItem>
}
