/*
 * Declares the Retrofit form-encoded POST calls for password login, barcode login and new-member
 * registration; each returns an RxJava Observable of the parsed reply.
 */
package com.selsalix.motionvibe.api

import com.selsalix.motionvibe.BuildConfig
import com.selsalix.motionvibe.api.model.IdValueResponse
import com.selsalix.motionvibe.api.model.User
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginService {

    /**
     * UserAgent and NetworkID have defaults, so callers pass only the credentials; NetworkID comes
     * from the build configuration.
     */
    @FormUrlEncoded
    @POST("AppUserLogin")
    fun login(
        @Field("Login") login: String,
        @Field("Password") password: String,
        @Field("UserAgent") userAgent: String = "android",
        @Field("NetworkID") networkId: Int = BuildConfig.NETWORK_ID
    ): Observable<User>

    /**
     * User.loginBarcode and User.signup both go through this call.
     */
    @FormUrlEncoded
    @POST("AppUserLoginBarcode")
    fun loginBarcode(
        @Field("Barcode") barcode: String,
        @Field("NetworkID") networkId: Int = BuildConfig.NETWORK_ID
    ): Observable<User>

    /**
     * Several fields have defaults, so a caller may send only names, member ID and email; the
     * reply is an IdValueResponse list, not a User.
     */
    @FormUrlEncoded
    @POST("AppUserUpdateNewMember")
    fun register(
        @Field("AppUserID") appUserId: Int = 0,
        @Field("FirstName") firstName: String,
        @Field("LastName") lastName: String,
        @Field("UserName") userName: String = "",
        @Field("Password") password: String = "",
        @Field("NetworkID") networkId: Int = BuildConfig.NETWORK_ID,
        @Field("HomeClubID") homeClubID: Int = 0,
        @Field("MemberID") memberId: String,
        @Field("Email") email: String
    ): Observable<List<IdValueResponse>>
}
