/*
 * Holds hard-coded sets of department tiles, each a DepartmentImage pairing a title, a drawable
 * and a booking link, grouped into one read-only list per club. Link strings keep bracketed tokens
 * such as [AppUserID] as literal text; nothing here replaces them. The two functions build
 * combined lists by putting extra tiles in front of or after fakeImages, in a fixed order.
 */
package com.selsalix.motionvibe

import com.selsalix.motionvibe.api.model.DepartmentImage

/**
 * As a Kotlin object there is one shared instance, and its vals are built once when the object is
 * first used, so every caller sees the same list instances.
 */
object Images{
    /**
     * Nine tiles. The first seven share the same link ending in d=0, so they differ only in
     * departmentId and depttypeId. Mind + Body, Cycle and Zone 4 all use departmentId 0 and are
     * told apart only by depttypeId (180, 181, 168). Tiles that omit these arguments take whatever
     * defaults DepartmentImage declares. Virtual Fitness puts a fixed n value in its link instead
     * of the [NetworkID] token.
     */
    val fakeImages = listOf(
        DepartmentImage(
            title = "All Classes",
            resourceId = R.drawable.all_classes_tile,
            link = "https://booking.example/MobileClassesnew.aspx?n=[NetworkID]&c=[FavoriteOrganizationID]&a=[AppUserID]&d=0",
            departmentId = 0
        ),
        DepartmentImage(
            title = "Group Studio",
            resourceId = R.drawable.group_fitness_tile2,
            link ="https://booking.example/MobileClassesnew.aspx?n=[NetworkID]&c=[FavoriteOrganizationID]&a=[AppUserID]&d=0",
            departmentId = 1
        ),
        DepartmentImage(
            title = "Mind + Body",
            resourceId = R.drawable.mind_body_tile2,
            link = "https://booking.example/MobileClassesnew.aspx?n=[NetworkID]&c=[FavoriteOrganizationID]&a=[AppUserID]&d=0",
            departmentId = 0,
            depttypeId = 180
        ),
        DepartmentImage(
            title = "Cycle",
            resourceId = R.drawable.cycle_tile,
            link = "https://booking.example/MobileClassesnew.aspx?n=[NetworkID]&c=[FavoriteOrganizationID]&a=[AppUserID]&d=0",
            departmentId = 0,
            depttypeId = 181
        ),
        DepartmentImage(
            title = "Zone 4",
            resourceId = R.drawable.zone4_tile,
            link = "https://booking.example/MobileClassesnew.aspx?n=[NetworkID]&c=[FavoriteOrganizationID]&a=[AppUserID]&d=0",
            departmentId = 0,
            depttypeId = 168,
        ),
        DepartmentImage(
            title= "Aquatics",
            resourceId = R.drawable.aquatics_tile,
            link = "https://booking.example/MobileClassesnew.aspx?n=[NetworkID]&c=[FavoriteOrganizationID]&a=[AppUserID]&d=0",
            departmentId = 5,
        ),
        DepartmentImage(
            title= "Personal Training",
            resourceId = R.drawable.personal_training_tile,
            link = "https://booking.example/MobileClassesnew.aspx?n=[NetworkID]&c=[FavoriteOrganizationID]&a=[AppUserID]&d=0",
        ),
        DepartmentImage(
            title = "Tennis & Racquet",
            resourceId = R.drawable.tennis_racquet_tile,
            link = "https://booking.example/MobileRacquetSportsSH.aspx?n=[NetworkID]&msp=1&a=[AppUserID]&d=5&c=[FavoriteOrganizationID]"
        ),
        DepartmentImage(
            title = "Virtual Fitness",
            resourceId = R.drawable.onelife_anywhere_tile,
            link = "https://booking.example/mobileclasses.aspx?n=89&c=[FavoriteOrganizationID]&d=100&a=[AppUserID]"
        ),
    )

    /**
     * A single-tile list. Its tokens are written [NETWORK_ID], [appUserId] and
     * [favoriteOrganizationID], with different casing and wording from the tokens in fakeImages,
     * so any text match on them has to use these exact spellings.
     */
    val ourFitnessPros = listOf(
        DepartmentImage(
            title = "Our Fitness Pros",
            resourceId = R.drawable.fitness_pros_tile,
            link = "https://booking.example/FindPros.aspx?n=[NETWORK_ID]&msp=1&a=[appUserId]&c=[favoriteOrganizationID]"
        )
    )

    /**
     * Two tiles that share one plain-http link with a fixed n value. The Group Fitness tile adds
     * only the d=1 parameter.
     */
    val fitnessFormulaTileForTesting = listOf(
        DepartmentImage(
            title = "Book Services",
            resourceId = R.drawable.fcc_testing_tile_1,
            link = "http://booking.example/programssh.aspx?n=879&a=[AppUserID]"
        ),
        DepartmentImage(
            title = "Group Fitness",
            resourceId = R.drawable.fcc_testing_tile_2,
            link ="http://booking.example/programssh.aspx?n=879&a=[AppUserID]&d=1"
        )
    )

    /**
     * Five tiles, each with an empty link string. Titles and drawables are the only data that
     * separates them.
     */
    val ymcaAustinImages = listOf(
        DepartmentImage(
            title = "Club360: Virtual Fitness",
            resourceId = R.drawable.y_austin_tile_virtual,
            link = ""
        ),
        DepartmentImage(
            title = "Group Fitness",
            resourceId = R.drawable.y_austin_tile_groupfitness,
            link = ""
        ),
        DepartmentImage(
            title = "Recreational Swim",
            resourceId = R.drawable.y_austin_tile_lapswim,
            link = ""
        ),
        DepartmentImage(
            title = "Gymnasium",
            resourceId = R.drawable.y_austin_tile_gymnasium,
            link = ""
        ),
        DepartmentImage(
            title = "Hot tub/Sauna",
            resourceId = R.drawable.y_austin_tile_sauna,
            link = ""
        )
    )

    /**
     * Same layout as ymcaAustinImages, with the same five Austin drawables in the same order. Only
     * the first title differs, so changing an Austin drawable also changes these tiles.
     */
    val ymcaLosAlamosImages = listOf(
        DepartmentImage(
            title = "Club live",
            resourceId = R.drawable.y_austin_tile_virtual,
            link = ""
        ),
        DepartmentImage(
            title = "Group Fitness",
            resourceId = R.drawable.y_austin_tile_groupfitness,
            link = ""
        ),
        DepartmentImage(
            title = "Recreational Swim",
            resourceId = R.drawable.y_austin_tile_lapswim,
            link = ""
        ),
        DepartmentImage(
            title = "Gymnasium",
            resourceId = R.drawable.y_austin_tile_gymnasium,
            link = ""
        ),
        DepartmentImage(
            title = "Hot tub/Sauna",
            resourceId = R.drawable.y_austin_tile_sauna,
            link = ""
        )
    )

    /**
     * Four tiles with empty links. The first two share one group-fitness drawable. The second
     * title contains a newline, so it renders on two lines wherever the text is shown as is.
     */
    val ymcaFoothillsImages = listOf(
        DepartmentImage(
            title = "GROUP FITNESS",
            resourceId = R.drawable.ymcaofthefoothills_tile_groupfitness,
            link = ""
        ),
        DepartmentImage(
            title = "SGT / PILATES REFORMER\n" +
                    "(FEE BASED)",
            resourceId = R.drawable.ymcaofthefoothills_tile_groupfitness,
            link = ""
        ),
        DepartmentImage(
            title = "AQUATICS",
            resourceId = R.drawable.ymcaofthefoothills_tile_aquatics,
            link = ""
        ),
        DepartmentImage(
            title = "VIRTUAL STREAMING",
            resourceId = R.drawable.ymcaofthefoothills_tile_virtual,
            link = ""
        )
    )

    /**
     * Seven tiles. Six share a link with no d parameter and carry a departmentId instead. Aquatics
     * sets no departmentId but has d=3 in its link, so code that reads only departmentId will not
     * see its department.
     */
    val healthtraxImages = listOf(
        DepartmentImage(
            title = "Group Fitness",
            resourceId = R.drawable.healthtrax_tile_groupfitness,
            link = "https://booking.example/MobileClassesnew.aspx?n=[NetworkID]&c=[FavoriteOrganizationID]&a=[AppUserID]",
            departmentId = 1
        ),
        DepartmentImage(
            title = "Aquatics",
            resourceId = R.drawable.healthtrax_tile_aquatics,
            link = "https://booking.example/MobileClassesnew.aspx?n=[NetworkID]&c=[FavoriteOrganizationID]&a=[AppUserID]&d=3",
        ),
        DepartmentImage(
            title = "Workout at Home",
            resourceId = R.drawable.healthtrax_tile_virtual_fitness,
            link = "https://booking.example/MobileClassesnew.aspx?n=[NetworkID]&c=[FavoriteOrganizationID]&a=[AppUserID]",
            departmentId = 20
        ),
        DepartmentImage(
            title = "Special Events",
            resourceId = R.drawable.healthtrax_tile_special_events,
            link = "https://booking.example/MobileClassesnew.aspx?n=[NetworkID]&c=[FavoriteOrganizationID]&a=[AppUserID]",
            departmentId = 6
        ),
        DepartmentImage(
            title = "Circuit Training",
            resourceId = R.drawable.healthtrax_tile_traxtraining,
            link = "https://booking.example/MobileClassesnew.aspx?n=[NetworkID]&c=[FavoriteOrganizationID]&a=[AppUserID]",
            departmentId = 2
        ),
        DepartmentImage(
            title = "Court Sports",
            resourceId = R.drawable.healthtrax_tile_court,
            link = "https://booking.example/MobileClassesnew.aspx?n=[NetworkID]&c=[FavoriteOrganizationID]&a=[AppUserID]",
            departmentId = 5
        ),
        DepartmentImage(
            title = "Kid ZONE",
            resourceId = R.drawable.healthtrax_kidzone,
            link = "https://booking.example/MobileClassesnew.aspx?n=[NetworkID]&c=[FavoriteOrganizationID]&a=[AppUserID]",
            departmentId = 4
        )
    )

    /**
     * Returns a new list on every call: one partner-app tile pointing at a Play Store page,
     * followed by the nine fakeImages tiles, ten entries in all. The + operator copies the
     * elements into a fresh list, so fakeImages itself is not changed.
     */
    fun getOneLifeFakeImages() : List<DepartmentImage> {
        // The leading tile comes first, so it sits at index 0 and every fakeImages tile shifts up
        // by one.
        return listOf(
            DepartmentImage(
                title = "Partner Club Online",
                resourceId = R.drawable.onelife_anywhere_tile,
                link = "https://play.google.com/store/apps/details?id=com.example.partnerapp"
            ),
        ) + fakeImages
    }

    /**
     * Builds a new eleven-entry list: the same partner-app tile, then the nine fakeImages tiles,
     * then one more Tennis & Racquet tile. The result contains two tiles with the title Tennis &
     * Racquet and the same link, at indexes 8 and 10.
     */
    fun getSportsHealthFakeImages() : List<DepartmentImage> {
        // The two + operations are evaluated left to right, which fixes the order as leading tile,
        // fakeImages, trailing tile. Reordering the operands changes the index of every tile.
        return listOf(
            DepartmentImage(
                title = "Partner Club Online",
                resourceId = R.drawable.onelife_anywhere_tile,
                link = "https://play.google.com/store/apps/details?id=com.example.partnerapp"
            ),
        ) + fakeImages + listOf(
            DepartmentImage(
                title = "Tennis & Racquet",
                resourceId = R.drawable.tennis_racquet_tile,
                link = "https://booking.example/MobileRacquetSportsSH.aspx?n=[NetworkID]&msp=1&a=[AppUserID]&d=5&c=[FavoriteOrganizationID]"
            )
        )
    }
}
