package com.selsalix.motionvibe.api.model

import android.content.Context
import com.selsalix.motionvibe.api.AppService
import io.reactivex.Observable

/** Ends this user's session on the server; the caller clears the stored user. */
fun User.logOut(appService: AppService, context: Context): Observable<List<IdValueResponse>> {
    return appService.logout(appUserId, sessionId)
}
