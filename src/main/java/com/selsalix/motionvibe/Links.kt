/*
 * Builds the club network's booking page URLs from a shared base. Each URL carries the network id
 * from BuildConfig, and most also carry the member's app user id and an organization id as query
 * values.
 */
package com.selsalix.motionvibe

/** The club network's web pages that the app opens for the member. */
object Links {
    private const val BASE = "https://booking.example/"
    /**
     * A getter, so the id is read on each call; it gives the query pair n=<NETWORK_ID>.
     */
    private val network get() = "n=${BuildConfig.NETWORK_ID}"

    /**
     * Example: with NETWORK_ID 89, page("MobileFamily", 5, 3) gives the base followed by
     * MobileFamily.aspx?n=89&a=5&c=3.
     */
    private fun page(name: String, appUserId: Int, organizationId: Int) =
        "$BASE$name.aspx?$network&a=$appUserId&c=$organizationId"

    /**
     * Passes the favorite organization as c, the same slot that the other pages fill with the
     * member's organization.
     */
    fun vibeWithPros(appUserId: Int, favoriteOrganizationID: Int) = page("FindPros", appUserId, favoriteOrganizationID)

    /**
     * Carries no organization, only n and a.
     */
    fun whatsHot(appUserId: Int) = "${BASE}WhatsHot.aspx?$network&a=$appUserId"

    fun bookingRulesMayfair() = "${BASE}BookingRules.aspx?$network"

    fun vibe() = "${BASE}Vibe.aspx?$network"

    fun accountInfo(appUserId: Int, organizationId: Int) = page("MobileAccountInfo", appUserId, organizationId)

    fun billingAndPurchases(appUserId: Int, organizationId: Int) = page("MobileBilling", appUserId, organizationId)

    fun accountClubCheckins(appUserId: Int, organizationId: Int) = page("MobileCheckins", appUserId, organizationId)

    fun accountClubReservations(appUserId: Int, organizationId: Int) = page("MobileReservations", appUserId, organizationId)

    fun accountServices(appUserId: Int, organizationId: Int) = page("MobileServices", appUserId, organizationId)

    fun achievement(appUserId: Int, organizationId: Int) = page("MobileAchievement", appUserId, organizationId)

    fun account(appUserId: Int, organizationId: Int) = page("MobileAccount", appUserId, organizationId)

    fun family(appUserId: Int, organizationId: Int) = page("MobileFamily", appUserId, organizationId)

    fun timeline(appUserId: Int, organizationId: Int) = page("MobileTimeline", appUserId, organizationId)
}
