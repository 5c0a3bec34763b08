package com.selsalix.motionvibe.ui.adapter

/** The tab the home header's sub navigation shows: the club menu tiles or the vibe web page. */
enum class SubNavTab {
    CLUB_MENU,
    VIBE
}

/** What changed in a home header row, applied by [HomeHeaderDisplayableItem.bindPartially]. */
enum class HomeHeaderPayload {
    TotalCheckins,
    RewardPoints
}

/** The check-in club popup the home header asks for when its progress animation ends. */
enum class HomeHeaderPopupType {
    Club100,
    Club150
}
