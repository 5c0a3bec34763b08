/*
 * Binds the home-screen header row of a RecyclerView list. It sets the greeting, the check-in
 * buttons and the club card with today's hours, and it fills the sub-navigation grid or web tab,
 * the check-in challenge badges, the monthly points card, the closable app banners and the
 * auto-scrolling promotions slider. bind(view) does the full pass and calls the private setup
 * methods in a fixed order, and nearly every one of them branches on the current Flavor to restyle
 * shared views. bindPartially reruns only the badge or the monthly card for payloads. The item
 * keeps state across binds: currentlyShownTab drives syncTab, two DelegateAdapters hold the
 * sub-nav and banner rows, appBannersDispItems builds up banners, wasPopupShown gates the
 * challenge popup and promotionsHandler runs the slider loop.
 */
package com.selsalix.motionvibe.ui.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.view.doOnNextLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.budiyev.android.codescanner.CodeScannerView
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.AppBanner
import com.selsalix.motionvibe.api.model.ClubHours
import com.selsalix.motionvibe.api.model.DepartmentImage
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.ScheduleItem
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.ui.profile.ProfileViewModel
import com.selsalix.motionvibe.utils.TimeOfDay
import com.selsalix.motionvibe.utils.getCurrentDateTime
import com.selsalix.motionvibe.utils.getPx
import com.selsalix.motionvibe.utils.getTimeOfDay
import com.selsalix.motionvibe.utils.isCurrentDateInBetween
import com.selsalix.motionvibe.utils.px
import com.selsalix.motionvibe.utils.setup
import com.selsalix.motionvibe.utils.setupMargin
import io.reactivex.subjects.BehaviorSubject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.item_home_header.view.*
import me.relex.circleindicator.CircleIndicator2

/**
 * Header row for the home screen. It carries the user, membership and organization data used to
 * choose which sub-navigation entries appear. It also carries the click callback that each entry
 * forwards.
 *
 * Home header row holding the promotions slider, the closable app banners and the monthly
 * challenge card.
 */
class HomeHeaderDisplayableItem(
    private val user: User,
    var scheduleList: List<ScheduleItem>? = null,
    var favoriteOrganizationID: Int,
    var subNavItems: List<DepartmentImage>? = null,
    val checkInCount: Int?,
    private val appUserId: Int,
    private val onProfileClicked: () -> Unit,
    private val onCheckInClicked: () -> Unit,
    private var currentlyShownTab: SubNavTab = SubNavTab.CLUB_MENU,
    private val onLinkClicked: (String, String, Int?, Int?, Int?, Boolean) -> Unit,
    val onClubMoreInfoCLicked: () -> Unit,
    val onFindMoreLocationClicked: () -> Unit,
    private val onAnimationFinished: (HomeHeaderPopupType) -> Unit = {},
    var canShowBadge: Boolean = false,
    var totalCheckinCount: Int?,
    var promotions: List<PromotionDisplayableItem> = emptyList(),
    var appBanners: List<AppBanner> = listOf(),
    val onAppBannerClose: (AppBanner) -> Unit,
    var januaryPoints: Int? = null,
    val canShowChallengePopup: Boolean = false,
    val organizations: MutableList<Organization>? = null,
    var transition: String,
    private var activity: AppCompatActivity,
    private var clubHours: List<ClubHours>? = null,
    private var favoriteOrganization: Organization? = null,
    val memberName: String,
    val isFirstCheckin: Boolean = false,
) : DiffUtilDisplayableItem {

    companion object {
        /**
         * Time in milliseconds between automatic slider steps. It is also the pause used to
         * restart scrolling once the user lets the slider settle after a drag.
         */
        private const val PROMOTIONS_SCROLLING_DELAY = 4000L
    }

    // Held by the item, not the view: the popup fires at most
    // once per item instance, and a new instance starts with it reset.
    private var wasPopupShown = false

    // Sub-navigation adapter, created once per item and attached to subNavRecyclerView again on
    // every bind. showClubMenu replaces its rows with the filtered department list, so a recycled
    // view shows whatever this item last pushed.
    private val adapter: DelegateAdapter = DelegateAdapter()
    // Feeds appBannersRecycler. Its rows are rebuilt from appBannersDispItems in setupAppBanners
    // and again when a banner is closed while others remain.
    private val bannerAdapter: DelegateAdapter = DelegateAdapter()
    // Banner display items that persist across binds of the same item. setupAppBanners adds a
    // banner only if no entry with the same title exists yet, so rebinding does not duplicate
    // rows. Closing removes entries from this list.
    var appBannersDispItems: MutableList<AppBannerDisplayableItem> = mutableListOf()

    // Backing field for clearSelectionLiveData, which exposes it only as read-only LiveData.
    private val _clearSelectionLiveData = MutableLiveData<Boolean>()
    val clearSelectionLiveData: LiveData<Boolean>
        get() = _clearSelectionLiveData

    // A BehaviorSubject keeps the latest Boolean and replays it to each new subscriber.
    private val requestRender = BehaviorSubject.create<Boolean>()

    // Each listener field defaults to a no-op and receives this item when invoked. bind replaces
    // moreInfoClickListener and locationCardClickListener with its own. The others keep whatever
    // the caller assigns, and the club card handlers read them at click time, not at bind time.
    var itemClickObserver: (HomeHeaderDisplayableItem) -> Unit = { }
    var onPageChanged : (HomeHeaderDisplayableItem, ViewPager2) -> Unit = { _, _ -> }
    var homeLogoClickListener: (HomeHeaderDisplayableItem) -> Unit = { }
    var checkInClickListener: (HomeHeaderDisplayableItem) -> Unit = { }
    var infoClickListener: (HomeHeaderDisplayableItem) -> Unit = { }
    var moreInfoClickListener: (HomeHeaderDisplayableItem) -> Unit = { }
    var memberCheckinListener: (HomeHeaderDisplayableItem) -> Unit = { }
    var locationCardClickListener: (HomeHeaderDisplayableItem) -> Unit = { }
    var mindfulVideoClicked: (HomeHeaderDisplayableItem) -> Unit = { }
    var subNavVibeClickListener: (HomeHeaderDisplayableItem) -> Unit = { }
    var subNavCalendarClickListener: (HomeHeaderDisplayableItem) -> Unit = { }
    var subNavClubMenuClickListener: (HomeHeaderDisplayableItem) -> Unit = { }
    var logoClickedListener: Int= 0
    // timeStamp is fixed when the item is built.
    val timeStamp: Long = System.currentTimeMillis()
    // A receiver lambda on CodeScannerView. Invoking it forwards to whatever checkInClickListener
    // holds at that moment, passing this item. The scanner receiver itself is not read.
    var options: CodeScannerView.() -> Unit = {
        checkInClickListener.invoke(this@HomeHeaderDisplayableItem)
    }

    fun getFavoriteOrganization() = favoriteOrganization

    fun getClubHours() = clubHours

    // Returns what the DiffUtilDisplayableItem default computes. No header-specific payload is
    // built here.
    override fun getChangePayload(item: DiffUtilDisplayableItem): Any? {
        return super.getChangePayload(item)
    }

    // Any two header items count as the same row, so DiffUtil treats a new header as an update of
    // the previous one rather than a removal plus an insertion.
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return other is HomeHeaderDisplayableItem
    }

    // Content equality rests only on user. Two headers that differ in promotions, banners, counts,
    // hours or tab but share an equal user are reported as unchanged, so the full bind may be
    // skipped for them.
    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return (other is HomeHeaderDisplayableItem) && ( other.user == user)
    }

    override fun getViewType(): ViewType = ViewType.HOME_HEADER

    // Payload-driven rebind that refreshes single sections instead of running bind. The unchecked
    // cast requires every element of payload to be a HomeHeaderPayload. Payload kinds not listed
    // below are ignored.
    override fun bindPartially(view: View, payload: List<Any>) {
        super.bindPartially(view, payload)
        @Suppress("UNCHECKED_CAST")
        val payload = payload as List<HomeHeaderPayload>
        payload.forEach { item ->
            when (item) {
                // Re-runs the flavor's badge setup, which resets its progress bar to 0 and starts
                // the two-second animation again.
                HomeHeaderPayload.TotalCheckins -> bindTotalCheckinCount(view)
                HomeHeaderPayload.RewardPoints -> {
                    // Only ymcaoldcolony shows the monthly points card, so reward-point payloads
                    // do nothing for other flavors.
                    if ( Flavor.getFlavor() == Flavor.ymcaoldcolony) {
                        setupJanuaryChallenge(view)
                    }
                }
                else -> {}
            }
        }
    }

    // Sets the tab state before syncTab so that syncTab moves the indicator under the club menu
    // button and swaps the grid back in. The clicked view argument is not read.
    private fun selectClubMenuTab(itemView: View, view: View) {
        currentlyShownTab = SubNavTab.CLUB_MENU
        syncTab(itemView)
    }


    // Full bind of the header. The indicator and button row are hidden first. The check-in button
    // and club card are styled next, then the sub-nav grid, the vibe button and the tab state are
    // attached, and banners and promotions come last. Later steps can override visibility set by
    // earlier ones, so moving a call changes what is finally shown.
    override fun bind(view: View) {
        val indicator : View = view.findViewById(R.id.subNavIndicator)
        indicator.visibility = View.GONE
        val buttonLayout : LinearLayout = view.findViewById(R.id.homeHeaderButtonLayout)
        buttonLayout.visibility = View.GONE
        bindCheckinButton(view)
        // Each bind replaces these two listeners with lambdas that capture the current view. The
        // club card's click handlers call whichever lambda is stored when tapped.
        moreInfoClickListener = { onMoreInfoClicked(view) }
        locationCardClickListener = { onFindLocationClicked(view) }
        setupClubInformationContainer(view)
        // The burn line appears only outside the main flavours and only when user.about equals
        // "SH". setCheckInText then fills it with the check-in count, with the number in bold.
        if (!Flavor.isMainFlavours() && user.about == "SH") {
            setCheckInText(view)
            val burnLabel : TextView = view.findViewById(R.id.homeHeaderBurn)
            burnLabel.visibility = View.VISIBLE
        } else {
            val burnLabel : TextView = view.findViewById(R.id.homeHeaderBurn)
            burnLabel.visibility = View.GONE
        }
        // The web view is set up here and again at the end of bindVibeButton, so it is ready
        // before syncTab can load a URL into it.
        val webView: WebView = view.findViewById(R.id.subNavWebView)
        webView.setup()
        bindRecyclerView(view)
        bindVibeButton(view)
        // Only the club menu button is wired here; bindVibeButton gives the vibe button its
        // listener. syncTab then applies currentlyShownTab, which starts as CLUB_MENU unless the
        // constructor was given another tab.
        view.findViewById<Button>(R.id.subNavClubMenu).setOnClickListener { selectClubMenuTab(view, it) }
        syncTab(view)
        // Both check-in buttons forward to the same onCheckInClicked callback. Only their
        // visibility and styling differ.
        view.findViewById<Button>(R.id.homeHeaderCheckIn).setOnClickListener {
            onCheckInClicked()
        }
        view.findViewById<Button>(R.id.homeHeaderCheckInNew).setOnClickListener {
            onCheckInClicked()
        }
        // These assignments run after setupClubInformationContainer, so they decide the final
        // visibility of both check-in buttons. The older one is hidden and the new one is shown,
        // except for copperunion and wellbridgeathleticclub.
        view.findViewById<Button>(R.id.homeHeaderCheckIn).visibility =
            View.GONE
        view.findViewById<Button>(R.id.homeHeaderCheckInNew).visibility =
            if (!(Flavor.getFlavor() == Flavor.copperunion || Flavor.getFlavor() == Flavor.wellbridgeathleticclub)) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.homeHeaderUsername).text = user.firstName

        // The profile image is hidden, but it still gets a click listener that forwards to
        // onProfileClicked.
        view.findViewById<ImageView>(R.id.homeHeaderProfile).visibility = View.GONE

        view.findViewById<ImageView>(R.id.homeHeaderProfile).setOnClickListener {
            onProfileClicked()
        }

        // shgoogle hides the greeting entirely. Three flavors get a fixed greeting, and every
        // other flavor gets one picked by time of day.
        if (Flavor.getFlavor() != Flavor.shgoogle) {
            when (Flavor.getFlavor()) {
                // These flavors show a fixed greeting instead of a time-of-day one
                Flavor.boca, Flavor.casabasica, Flavor.volalto -> {
                    view.findViewById<TextView>(R.id.homeHeaderGreeting).text =
                        view.context.getString(R.string.greeting_y)
                    view.findViewById<TextView>(R.id.homeHeaderGreeting).visibility =
                        View.VISIBLE
                }
                else -> {
                    val timeOfDay = getTimeOfDay()
                    // The when is used as an expression without else, so these three branches
                    // cover every TimeOfDay value.
                    val timeOfDayString = when (timeOfDay) {
                        TimeOfDay.Morning -> view.context.getString(R.string.greeting_morning)
                        TimeOfDay.Afternoon -> view.context.getString(R.string.greeting_afternoon)
                        TimeOfDay.Evening -> view.context.getString(R.string.greeting_evening)
                    }

                    // The time-of-day word is inserted into the name-less greeting format. The
                    // user's first name is shown separately in homeHeaderUsername.
                    view.findViewById<TextView>(R.id.homeHeaderGreeting).text =
                        view.context.getString(R.string.home_profile_greeting_noName, timeOfDayString)
                    view.findViewById<TextView>(R.id.homeHeaderGreeting).visibility =
                        View.VISIBLE
                }
            }
        } else {
            view.findViewById<TextView>(R.id.homeHeaderGreeting).visibility = View.GONE
        }

        if (Flavor.getFlavor() == Flavor.jccweinstein) {
            // The layout's logo is replaced with the splash logo drawable for this one flavor.
            view.findViewById<ImageView>(R.id.homeHeaderLogo).setImageDrawable(view.context.getDrawable(R.drawable.ic_logo_splash))
        }

        // Badges and the monthly card are bound on every full bind, not only through payloads.
        // Each call restarts the badge animation from 0.
        bindTotalCheckinCount(view)

        if ( Flavor.getFlavor() == Flavor.ymcaoldcolony) {
            setupJanuaryChallenge(view)
        }

        // Banners are set up before promotions. setupPromotions is skipped when the list is empty,
        // so the slider views then keep the state the layout or a previous bind left them in.
        setupAppBanners(appBanners, view)
        if (promotions.isNotEmpty()) setupPromotions(view)
    }


    // Main-looper handler held by the item. The slider runnable reposts itself here, and
    // setupPromotions clears every pending callback on it before starting again.
    private val promotionsHandler = Handler(Looper.getMainLooper())

    // Attaches the sub-nav grid. The layout manager is created only when the RecyclerView has
    // none, so a recycled view keeps the one chosen on its first bind. The adapter is reattached
    // every time.
    private fun bindRecyclerView(view: View) {
        if (view.findViewById<RecyclerView>(R.id.subNavRecyclerView).layoutManager == null) {
            view.findViewById<RecyclerView>(R.id.subNavRecyclerView).layoutManager =
                when (Flavor.getFlavor()) {
                    Flavor.boca, Flavor.casabasica, Flavor.volalto,
                    Flavor.csh, Flavor.saugertiescsh, Flavor.luzernecsh, Flavor.osnacsh,
                    Flavor.stgallencsh, Flavor.trogencsh, Flavor.ksnacsh, Flavor.kirchenfeldcsh, Flavor.marzilicsh,
                    Flavor.uetlibergcsh, Flavor.bruellgasscsh, Flavor.englischvierteccsh, Flavor.lettenccsh, Flavor.bremgartencsh, Flavor.thurgaucsh, Flavor.flawilcsh, Flavor.madlen -> {
                        // A two-column vertical grid where every cell takes one span, so items
                        // fill rows in pairs.
                        GridLayoutManager(view.context, 2, RecyclerView.VERTICAL, false).apply {
                            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                                override fun getSpanSize(position: Int): Int = 1
                            }
                        }
                    }
                    Flavor.stjames -> {
                        // These side effects sit inside the layout manager choice, so they run
                        // only on the first bind of a view that has no layout manager yet.
                        cropTopBackgroundImage(
                            view.findViewById(R.id.homeHeaderImageBackground),
                            view.resources
                        )
                        view.findViewById<ImageView>(R.id.homeHeaderLogo).visibility = View.GONE
                        GridLayoutManager(view.context, 1)
                    }
                    Flavor.allseasonresort, Flavor.khronehill, Flavor.yardleyamle, Flavor.allseasonconcord -> {
                        GridLayoutManager(view.context, 1)
                    }
                    else
                       -> {
                        // The default for flavors not listed above is a plain two-column grid.
                        GridLayoutManager(view.context, 2)
                    }
                }
        }
        view.findViewById<RecyclerView>(R.id.subNavRecyclerView).adapter = adapter
    }

    // Wires the vibe tab button per flavor. The large group opens a vibe page through
    // onLinkClicked. WMR and MAYFAIR relabel the button and open their own link. Every other
    // flavor switches the header to the in-place VIBE tab.
    private fun bindVibeButton(itemView: View) {
        when (Flavor.flavor) {
            Flavor.CROSSROAD,
            Flavor.ZONE_ATHLETIC,
            Flavor.BLISS_POINT,
            Flavor.INNA,
            Flavor.CHARLOTTE_DOWNTOWN,
            Flavor.WELLBEING_WAREHOUSE,
            Flavor.CLUB_FOGO,
            Flavor.CAPITOL_HILL,
            Flavor.NEWARK_DOWNTOWN,
            Flavor.NEWARK_AIRPORT,
            Flavor.MONTVALE,
            Flavor.FORT_WASHINGTON,
            Flavor.WEDGE,
            Flavor.SWOLESOME,
            Flavor.UPDOG,
            Flavor.BLUE_GENERATION,
            Flavor.CLEARFORK,
            Flavor.ENDURANCE,
            Flavor.PFP,
            Flavor.BSC,
            Flavor.ROME,
            Flavor.CAROLINA,
            Flavor.DEFY_UNION_TWP,
            Flavor.MILLBURN,
            Flavor.FARMINGTON,
            Flavor.HALL_PERFORMANCE,
            Flavor.HEIGHTS_PERFORMANCE_DANCE,
            Flavor.CHARLOTTE_HOCKEY,
            Flavor.CASTLE_ROCK,
            Flavor.HYDE,
            Flavor.POINTE_CITI,
            Flavor.TEAM_EVOLVE,
            Flavor.BLUE_SKY_WELLNESS_STUDIO,
            Flavor.CHARLES_LEARNING_CENTER,
            Flavor.CHRISTINE_SMELLEY,
            Flavor.HERKIMER_YOGA,
            Flavor.NY_DANCE_PROJECT,
            Flavor.INTER_FAITH_FITNESS,
            Flavor.POINT_PRIMARY,
            Flavor.MAYTOWN_MUAY_THAI,
            Flavor.HAWAII,
            Flavor.JFK_ACADEMY,
            Flavor.WEST_PALM_BEACH,
            Flavor.NUM_DOJANG,
            Flavor.MATERALI_MARTIAL_ARTS,
            Flavor.ADA_YOGA,
            Flavor.ASBURY_YOGA,
            Flavor.ALCHEMY_YOGA,
            Flavor.AEROBIC_SOLUTIONS,
            Flavor.PILATES_ON_HIGH,
            Flavor.SOLA_CENTER,
            Flavor.CORE_7_PILATES,
            Flavor.BIG_360_TRAMPOLINE,
            Flavor.BURST_FITNESS,
            Flavor.BEST_BODY_BARRE,
            Flavor.ALOHAA_YOGA,
            Flavor.ADVANCE_ATHLETIX,
            Flavor.ELM_TREE_DANCE_STUDIO ->
                itemView.findViewById<Button>(R.id.subNavVibe).setOnClickListener {
                    // The title and URL come first. The three nulls and false fill the remaining
                    // onLinkClicked parameters, as in the other link calls in this class. The link
                    // uses user.appUserId and user.favoriteOrganizationID rather than the
                    // constructor fields.
                    onLinkClicked(
                        itemView.context.getString(R.string.home_subnav_vibe),
                        Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID),
                        null,
                        null,
                        null,
                        false,
                    )
                }
            Flavor.WMR -> {
                // The label is uppercased with the default locale. The same uppercased string is
                // passed as the link title, and the link uses the constructor's appUserId.
                itemView.findViewById<Button>(R.id.subNavVibe).text = itemView.context.getString(R.string.home_link_whatsHot).uppercase(Locale.getDefault())
                itemView.findViewById<Button>(R.id.subNavVibe).setOnClickListener {
                    onLinkClicked(
                        itemView.context.getString(R.string.home_link_whatsHot).uppercase(Locale.getDefault()),
                        Links.whatsHot(appUserId),
                        null,
                        null,
                        null,
                        false,
                    )
                }
            }
            Flavor.MAYFAIR -> {
                // The button shows the uppercased label, but the link title is passed in its
                // original case.
                itemView.findViewById<Button>(R.id.subNavVibe).text = "Club Rules".uppercase(Locale.getDefault())
                itemView.findViewById<Button>(R.id.subNavVibe).setOnClickListener {
                    onLinkClicked(
                        "Club Rules",
                        Links.bookingRulesMayfair(),
                        null,
                        null,
                        null,
                        false,
                    )
                }
            }
            else ->
                // all others
                itemView.findViewById<Button>(R.id.subNavVibe).setOnClickListener {
                    // The in-place tab: setting VIBE and calling syncTab moves the indicator,
                    // hides the grid and loads Links.vibe() into the web view.
                    currentlyShownTab = SubNavTab.VIBE
                    syncTab(itemView)
                }
        }
        itemView.findViewById<WebView>(R.id.subNavWebView).setup()
    }

    // Styles the check-in buttons. It first ties the username to the new button, then applies a
    // per-flavor colour, size or margin. Some branches style the older button, which bind hides
    // afterwards.
    private fun bindCheckinButton(itemView: View) {
        run {
            // Constraining the username's end to the new button's start keeps the name's right
            // edge at the button. The params object is assigned back so the change takes effect.
            val lp =
                itemView.findViewById<TextView>(R.id.homeHeaderUsername)
                    .layoutParams as ConstraintLayout.LayoutParams

            lp.endToStart = itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).id

            itemView.findViewById<TextView>(R.id.homeHeaderUsername).layoutParams = lp
        }

        when (Flavor.flavor) {
            // For these flavors the overlay over the sub-nav grid is hidden. No button styling is
            // applied.
            Flavor.NSSS,
            Flavor.PFP,
            -> itemView.findViewById<ImageView>(R.id.subNavRecyclerViewOverlay).visibility = View.GONE
            // The SRC_ATOP filter paints the colour over the drawable's opaque pixels. Only the
            // older button's background is affected.
            Flavor.CHARLOTTE_DOWNTOWN ->
                itemView.findViewById<Button>(R.id.homeHeaderCheckIn).background.setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        ContextCompat.getColor(itemView.context, R.color.colorBrightRed),
                        BlendModeCompat.SRC_ATOP,
                    ),
                )
            Flavor.WELLBEING_WAREHOUSE -> {
                DrawableCompat.setTint(
                    DrawableCompat.wrap(itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).background),
                    ContextCompat.getColor(itemView.context, R.color.colorCheckinButtonFFC),
                )
            }
            // ---------------WMR-----------------------------//
            Flavor.WMR -> {
                // Check-in colour depends on the favourite organization
                when (favoriteOrganizationID) {
                    1161 -> Color.parseColor("#8f3c1f")
                    1162 -> Color.parseColor("#001f5f")
                    1163 -> Color.parseColor("#a51e36")
                    else -> null
                }?.let {
                    // A single-colour ColorStateList applies the same tint in every state. One
                    // instance is shared by both buttons.
                    val colourStateList =
                        ColorStateList.valueOf(
                            it,
                        )
                    itemView.findViewById<Button>(R.id.homeHeaderCheckIn).backgroundTintList =
                        colourStateList
                    itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).backgroundTintList =
                        colourStateList
                }
            }
            Flavor.FIFTY_THIRD_HAGERSTOWN -> {
                // A fixed tint plus an explicit size. Width and height go through getPx, and the
                // params are assigned back so the new size is applied.
                itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).backgroundTintList =
                    ColorStateList.valueOf(Color.parseColor("#2376BC"))
                (itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).layoutParams as ConstraintLayout.LayoutParams).apply {
                    height = getPx(40).toInt()
                    width = getPx(130).toInt()
                    itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).layoutParams = this
                }
                // A small bottom margin through setupMargin, applied after the size change.
                itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).setupMargin(0, 0, 0, getPx(2).toInt())
            }

            Flavor.PORT_BROOKLYN -> {
                DrawableCompat.setTint(
                    DrawableCompat.wrap(itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).background),
                    ContextCompat.getColor(itemView.context, R.color.crossroadCheckInButtonColor),
                )
                itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).setTextColor(ContextCompat.getColor(itemView.context, R.color.crossroadCheckInButtonTextColor))
            }

            Flavor.INNA -> {
                // INNA always gets the fixed tint. The opening-date logic below then runs only for
                // two organization IDs.
                val colourStateList = ColorStateList.valueOf(Color.parseColor("#1F9DCB"))
                itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).backgroundTintList = colourStateList

                // Before the location's opening date, show the opening notice and lock the sub navigation
                when (user.favoriteOrganizationID) {
                    // For each of these two locations a fixed opening date is parsed. While that
                    // date is still after getCurrentDateTime, the hours label shows an opening
                    // notice, the grid is disabled and its overlay is shown. Once the date has
                    // passed, the normal label returns, the grid is enabled and the overlay is
                    // hidden. Other IDs leave these views untouched.
                    2283 ->
                        if (SimpleDateFormat("MM/dd/yyyy").parse("01/24/2022").after(getCurrentDateTime())) {
                            itemView.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours).text = itemView.context.getString(R.string.home_openingHV)
                            itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView).isEnabled = false
                            itemView.findViewById<ImageView>(R.id.subNavRecyclerViewOverlay).visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours).text = itemView.context.getString(R.string.home_redesign_todaysHours)
                            itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView).isEnabled = true
                            itemView.findViewById<ImageView>(R.id.subNavRecyclerViewOverlay).visibility = View.GONE
                        }

                    2284 ->
                        if (SimpleDateFormat("MM/dd/yyyy").parse("01/10/2022").after(getCurrentDateTime())) {
                            itemView.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours).text = itemView.context.getString(R.string.home_openingFT)
                            itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView).isEnabled = false
                            itemView.findViewById<ImageView>(R.id.subNavRecyclerViewOverlay).visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours).text = itemView.context.getString(R.string.home_redesign_todaysHours)
                            itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView).isEnabled = true
                            itemView.findViewById<ImageView>(R.id.subNavRecyclerViewOverlay).visibility = View.GONE
                        }
                }
            }
            // These flavors share a taller new button with a small bottom margin and one fixed
            // tint. The width is left as the layout sets it.
            Flavor.CROSSROAD,
            Flavor.ZONE_ATHLETIC,
            Flavor.BLISS_POINT,
            Flavor.NEWARK_DOWNTOWN,
            -> {
                (itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).layoutParams as ConstraintLayout.LayoutParams).apply {
                    height = getPx(40).toInt()
                    itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).layoutParams = this
                }
                itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).setupMargin(0, 0, 0, getPx(2).toInt())
                itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).backgroundTintList =
                    ColorStateList.valueOf(Color.parseColor("#5c2e91"))
            }
            // Only the size and margin change; the tint is left as is.
            Flavor.UPDOG -> {
                (itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).layoutParams as ConstraintLayout.LayoutParams).apply {
                    height = getPx(40).toInt()
                    width = getPx(175).toInt()
                    itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).layoutParams = this
                }
                itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).setupMargin(0, 0, 0, getPx(2).toInt())
            }
            Flavor.CLEARFORK -> {
                (itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).layoutParams as ConstraintLayout.LayoutParams).apply {
                    height = getPx(40).toInt()
                    width = getPx(125).toInt()
                    itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).layoutParams = this
                }
                // The tint goes on the new button's background drawable using a colour resource.
                DrawableCompat.setTint(
                    DrawableCompat.wrap(itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).background),
                    ContextCompat.getColor(itemView.context, R.color.black50),
                )
            }
            else -> itemView.findViewById<Button>(R.id.homeHeaderCheckIn).background.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    ContextCompat.getColor(itemView.context, R.color.colorCheckinButton),
                    BlendModeCompat.SRC_ATOP,
                ),
            ).also {
                // setColorFilter returns Unit, so also simply sets the text colour on the same
                // older button right after the filter.
                itemView.findViewById<Button>(R.id.homeHeaderCheckIn)
                    .setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.colorCheckinButtonText),
                    )
            }
        }
    }

    // Uses the constructor's favourite organization name first. If that is missing, it reads the
    // name from the activity-scoped ProfileViewModel. ViewModelProvider with the activity returns
    // the same instance for the whole activity, so no new data is loaded here.
    private fun getOrganizationName(activity: AppCompatActivity): String? {
        return getFavoriteOrganization()?.organizationName
            ?: run {
                val viewModel = ViewModelProvider(activity)[ProfileViewModel::class.java]
                viewModel.getFavoriteOrganization()?.organizationName
            }
    }

    // Lays out the club card in stages. First come the title and card visibility, then a base pass
    // that moves the title, home-club icon and more-info image, then one per-flavor block that
    // restyles on top of that base. After that come the shared click listeners, today's hours,
    // white tints for three flavors and the capacity line. Each stage can undo the one before it,
    // so the order decides the result.
    private fun setupClubInformationContainer(view: View) {
        with(view) {
            // The title is set only when a favourite organization was given. Otherwise a recycled
            // view keeps its previous text.
            getFavoriteOrganization()?.let {
                homeUpdatedHeaderCardLocationTitle?.text = it.organizationName
            }
        }

        // Both cards are shown on every bind, and flavor branches below hide them again where
        // needed.
        view.homeUpdatedHeaderCard?.visibility = View.VISIBLE
        view.homeUpdatedHeaderLocationCard?.visibility = View.VISIBLE

        when (Flavor.flavor){
            // healthTRAX swaps the locations icon for its own white-tinted drawable and uses the
            // more-info image instead of the text.
            Flavor.healthTRAX -> {
                view.homeUpdatedHeaderLocationsImage.apply {
                    setImageResource(R.drawable.ic_healthtrax_diamond)
                    imageTintList = ColorStateList.valueOf(context.getColor(R.color.white))
                }
                view.homeUpdatedHeaderCardLocationMoreInfo.visibility = View.GONE
                view.homeUpdatedHeaderCardLocationMoreInfoImage.visibility = View.VISIBLE
            }
            else -> {
               // The locations icon is shown only for onelifegoogle and hidden for every other
               // flavor in this branch.
               view.homeUpdatedHeaderLocationsImage.visibility = if(Flavor.flavor != Flavor.onelifegoogle) View.GONE else View.VISIBLE //visibility to fit their layout since locations only have name

            }
        }



        view.homeUpdatedHeaderCardLocationTitle.apply {

            // Base layout: the title drops below the home-club icon and spans the full width.
            // addRule and removeRule replace the stored rule for a verb, so repeating this on a
            // recycled view gives the same result.
            val locationNameParams = layoutParams as RelativeLayout.LayoutParams
            //move below address icon
            locationNameParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
            locationNameParams.addRule(RelativeLayout.BELOW, R.id.homeUpdatedHeaderHomeClubIcon)

            locationNameParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
            layoutParams = locationNameParams
            setupMargin(8.px.toInt(), 0, 0, 0)
            setPadding(4.px.toInt(), 1.px.toInt(), 0, 0)

        }

        view.homeUpdatedHeaderHomeClubIcon.apply {

            // The icon is moved from the end to the start and pinned to the top. Its background is
            // cleared so only its text remains.
            val homeClubIconParams = layoutParams as RelativeLayout.LayoutParams
            homeClubIconParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
            homeClubIconParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            //align to the top of parent
            homeClubIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            layoutParams = homeClubIconParams
            background = null

            setupMargin(16.px.toInt(), 8.px.toInt(), 0, 0)
        }


        view.homeUpdatedHeaderCardLocationMoreInfo.visibility = View.GONE //this is included in all and visibility is needed for some


        view.homeUpdatedHeaderCardLocationMoreInfoImage.apply {
            // The more-info image is moved from the bottom to the top of its parent and shown.
            // Flavor branches below may hide it again or move it further.
            val moreInfoParams = layoutParams as RelativeLayout.LayoutParams
            moreInfoParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            moreInfoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            layoutParams = moreInfoParams
            visibility = View.VISIBLE
            setupMargin(0, 8.px.toInt(), 8.px.toInt(), 0)
            setPadding(0, 0, 0, 4.px.toInt())
        }

        // Per-flavor overrides. Each branch starts from the base layout above. Flavors without a
        // branch keep that base.
        when (Flavor.flavor) {
            // These four flavors move the find-more-branches entry to a tinted button and hide the
            // location card. They restyle the title and hours, and relabel the icon as a branch.
            // ymcamerrimackvalley then also hides that button and turns the card white.
            Flavor.ymcamerrimackvalley, Flavor.montachusetYMCA, Flavor.ymcaaustin, Flavor.fitnessDepot -> {
                with(view) {
                    homeUpdatedHeaderCardLocationMoreInfoImage.apply {
                        visibility = View.VISIBLE
                        imageTintList = ColorStateList.valueOf(Color.parseColor("#5c2e91"))
                    }
                    homeUpdatedHeaderLocationCard.visibility = View.GONE


                    homeHeaderFindMoreBranchesButton.apply {
                        visibility = View.VISIBLE
                        backgroundTintList = ColorStateList.valueOf(Color.parseColor("#5c2e91"))
                        setTextColor(context.getColor(R.color.homeHeaderCheckInColorYMCAAustin))
                    }
                    homeUpdatedHeaderCardLocationMoreInfo.visibility = View.GONE
                    homeUpdatedHeaderCard.apply {
                        setupMargin(0, 15.px.toInt(), 0, 0)
                        background = ContextCompat.getDrawable(context, R.drawable.shape_rectange_not_rounded)
                    }

                    // This margin targets the badge container, which sits outside the club card.
                    homeHeader100ClubContainer.setupMargin(0, 30.px.toInt(), 0, 0)

                    homeUpdatedHeaderTodaysHours.apply {
                        text = context.getString(R.string.home_redesign_openToday)
                        setPadding(8.px.toInt(), 0, 0, 0)
                    }

                    homeHeaderClubHours.apply {
                        setPadding(8.px.toInt(), 0, 8.px.toInt(), 8.px.toInt())
                    }
                    homeUpdatedHeaderCardLocationTitle.apply{

                        setTextColor(context.getColor(R.color.homeHeaderCheckInColorYMCAAustin))
                        setupMargin(16.px.toInt(), 8.px.toInt(), 0, 0)
                    }

                    homeUpdatedHeaderHomeClubIcon.apply{
                        background = null
                        text = context.getString(R.string.home_branch)
                        setPadding(8.px.toInt(), 8.px.toInt(), 0, 0)
                    }

                    // This nested check runs after the shared styling above, so its visibility
                    // settings are the final ones for ymcamerrimackvalley within this branch.
                    if (Flavor.flavor == Flavor.ymcamerrimackvalley) {
                        homeUpdatedHeaderCard.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))

                        homeUpdatedHeaderCardLocationMoreInfoImage.apply {
                            val moreInfoParams = layoutParams as RelativeLayout.LayoutParams
                            moreInfoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                            layoutParams = moreInfoParams
                            setupMargin(0, 8.px.toInt(), 8.px.toInt(), 0)
                        }

                        homeUpdatedHeaderLocationCard.apply {
                            visibility = View.GONE
                        }
                        homeUpdatedHeaderCardLocationMoreInfo.visibility = View.GONE
                        homeHeaderFindMoreBranchesButton.visibility = View.GONE
                    }
                }
            }
            // Shared layout for four flavors: the location card is hidden, the find-more button is
            // shown and the check-in button gets a fixed size. The last step hides the button
            // again for mgic and nasastarport.
            Flavor.ymcatricities, Flavor.ymcagoldcoast, Flavor.mgic, Flavor.nasastarport -> {
                view.homeUpdatedHeaderLocationCard.visibility = View.GONE
                view.homeUpdatedHeaderCardLocationMoreInfoImage.visibility = View.VISIBLE
                view.homeUpdatedHeaderCardLocationMoreInfo.visibility = View.GONE
                view.homeHeaderFindMoreBranchesButton.visibility = View.VISIBLE

                view.homeHeaderGreeting.apply {
                    setupMargin(0, 64.px.toInt(), 0, 0)
                }
                view.homeHeaderCheckInNew.apply {
                    val checkInParams = layoutParams as ConstraintLayout.LayoutParams
                    checkInParams.height = 40.px.toInt()
                    checkInParams.width = 130.px.toInt()
                    layoutParams = checkInParams
                    setupMargin(0, 0, 0, 2.px.toInt())
                }
                view.homeUpdatedHeaderCard.apply {
                    setupMargin(0, 30.px.toInt(), 0, 10.px.toInt())
                }


                view.homeUpdatedHeaderTodaysHours.apply {
                    setPadding(8.px.toInt(), 0, 0, 0)
                }

                view.homeHeaderClubHours.apply {
                    setPadding(8.px.toInt(), 0, 8.px.toInt(), 8.px.toInt())
                }

                view.homeUpdatedHeaderCardLocationTitle.apply {
                    setPadding(8.px.toInt(), 8.px.toInt(), 8.px.toInt(), 0)
                }

                view.homeUpdatedHeaderHomeClubIcon.apply {
                    setPadding(16.px.toInt(), 0, 0, 0)
                }


                if (Flavor.flavor == Flavor.mgic || Flavor.flavor == Flavor.nasastarport)
                    view.homeHeaderFindMoreBranchesButton.visibility = View.GONE
            }
            // theWac hides the location card and aligns the find-more button's bottom with the
            // capacity text, which is filled at the end of this method.
            Flavor.theWac -> {
                view.homeUpdatedHeaderLocationCard.visibility = View.GONE
                view.homeHeaderFindMoreBranchesButton.apply {

                    //wac has no locations, so the card is hidden and find more branches is shown instead
                    val params = layoutParams as RelativeLayout.LayoutParams
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.currentCapacity)
                    layoutParams = params
                    visibility = View.VISIBLE
                }
            }
            Flavor.vr10fav -> {
                view.apply {
                    // The generic params type is enough here because only height and width are
                    // changed.
                    val checkInParams = homeHeaderCheckInNew.layoutParams
                    checkInParams.height = 40.px.toInt()
                    checkInParams.width = 115.px.toInt()
                    homeHeaderCheckInNew.layoutParams = checkInParams
                    homeUpdatedHeaderCard.apply {
                        setupMargin(0, 30.px.toInt(), 0, 5.px.toInt())
                    }

                    homeUpdatedHeaderTodaysHours.setPadding(8.px.toInt(), 0, 0, 0)
                    homeHeaderClubHours.setPadding(8.px.toInt(), 0, 8.px.toInt(), 8.px.toInt())
                    homeHeaderCheckInNew.setupMargin(0, 0, 0, 2.px.toInt())
                    homeUpdatedHeaderCardLocationTitle.apply {
                        setPadding(8.px.toInt(), 8.px.toInt(), 8.px.toInt(), 0)
                    }
                    homeUpdatedHeaderHomeClubIcon.apply{
                        val params = layoutParams as RelativeLayout.LayoutParams
                        params.addRule(RelativeLayout.ALIGN_PARENT_START)
                        params.removeRule(RelativeLayout.ALIGN_PARENT_END)
                        layoutParams = params
                        background = null
                        setPadding(16.px.toInt(), 0, 0, 0)
                    }

                    homeUpdatedHeaderCardLocationMoreInfoImage.apply {
                        val moreInfoParams = layoutParams as RelativeLayout.LayoutParams
                        moreInfoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        layoutParams = moreInfoParams
                        setupMargin(0, 8.px.toInt(), 8.px.toInt(), 0)
                        visibility = View.VISIBLE
                        // The shared listener set after this when replaces this one. Both call
                        // moreInfoClickListener.
                        setOnClickListener {
                            moreInfoClickListener.invoke(this@HomeHeaderDisplayableItem)
                        }
                    }

                    homeHeaderFindMoreBranchesButton.visibility = View.GONE
                    homeUpdatedHeaderLocationCard.visibility = View.GONE
                    homeUpdatedHeaderCardLocationMoreInfo.visibility = View.GONE
                }
            }
            // transformAthletics hides both check-in buttons and uses the find-more button as a
            // yellow court-booking button. It also centres the logo vertically at the end and
            // shows the sub-nav dividers.
            Flavor.transformAthletics -> {
                view.apply {
                    homeUpdatedHeaderTodaysHours.text = context.getString(R.string.home_redesign_openToday)
                    homeHeaderCheckInNew.visibility = View.GONE
                    homeHeaderCheckIn.visibility = View.GONE
                    homeUpdatedHeaderCard.apply {
                        background = ContextCompat.getDrawable(context, R.drawable.shape_rectangle)
                        backgroundTintList = null
                        setupMargin(0, 30.px.toInt(), 0, 30.px.toInt())
                    }
                    homeUpdatedHeaderTodaysHours.setPadding(8.px.toInt(), 0, 0, 0)
                    homeHeaderClubHours.setPadding(8.px.toInt(), 0, 8.px.toInt(), 8.px.toInt())
                    homeUpdatedHeaderCardLocationTitle.apply {
                        setTextColor(context.getColor(R.color.copperunionYellow))
                        setPadding(8.px.toInt(), 0, 8.px.toInt(), 0)
                    }
                    homeUpdatedHeaderLocationCard.visibility = View.GONE
                    homeUpdatedHeaderHomeClubIcon.apply {
                        text = context.getString(R.string.account_homeLocation)
                        val params = layoutParams as RelativeLayout.LayoutParams
                        params.addRule(RelativeLayout.ALIGN_PARENT_START)
                        params.removeRule(RelativeLayout.ALIGN_PARENT_END)
                        layoutParams = params
                        background = null
                        setPadding(16.px.toInt(), 0, 0, 0)
                    }

                    homeHeaderFindMoreBranchesButton.apply {
                        text = "BOOK A COURT"
                        background =
                            ContextCompat.getDrawable(context, R.drawable.button_copperunion_yellow)
                        this.background.setTint(context.getColor(R.color.copperunionYellow))
                        setTextColor(context.getColor(R.color.black))
                        visibility = View.VISIBLE
                        // The shared block after this when sets a new listener on this same
                        // button, which replaces this one with locationCardClickListener.
                        setOnClickListener {
                            infoClickListener.invoke(this@HomeHeaderDisplayableItem)
                        }
                    }
                    homeUpdatedHeaderCardLocationMoreInfoImage.apply {
                        val moreInfoParams = layoutParams as RelativeLayout.LayoutParams
                        moreInfoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        layoutParams = moreInfoParams
                        setupMargin(0, 8.px.toInt(), 8.px.toInt(), 0)
                        imageTintList = ColorStateList.valueOf(context.getColor(R.color.copperunionBlue))
                        visibility = View.VISIBLE
                        setOnClickListener {
                            moreInfoClickListener.invoke(this@HomeHeaderDisplayableItem)
                        }
                    }
                    homeUpdatedHeaderCardLocationMoreInfo.visibility = View.GONE
                    homeHeaderLogo.apply {
                        val logoParams = layoutParams as ConstraintLayout.LayoutParams
                        // The height is set in raw pixels, unlike the converted values elsewhere.
                        // With top and bottom tied to the parent and start unset, the logo is
                        // centred vertically and held against the end.
                        logoParams.height = 300
                        logoParams.endToEnd = ConstraintSet.PARENT_ID
                        logoParams.bottomToBottom = ConstraintSet.PARENT_ID
                        logoParams.topToTop = ConstraintSet.PARENT_ID
                        logoParams.startToStart = ConstraintSet.UNSET
                        layoutParams = logoParams
                    }
                    homeHeaderGreeting.apply {
                        val greetingParams = layoutParams as ConstraintLayout.LayoutParams
                        greetingParams.topToTop = ConstraintSet.PARENT_ID
                        layoutParams = greetingParams
                    }
                    subNavRecyclerViewDividerTop.visibility = View.VISIBLE
                    subNavRecyclerViewDividerBottom.visibility = View.VISIBLE
                }

            }
            // isuwab shows the find-more button in place of the location card and turns the title
            // white.
            Flavor.isuwab -> {

                view.homeHeaderFindMoreBranchesButton.visibility = View.VISIBLE
                view.homeUpdatedHeaderCardLocationTitle.apply {
                    setTextColor(Color.WHITE)
                }
                view.homeUpdatedHeaderLocationCard.visibility = View.GONE
            }
            Flavor.copperUnionFreeMembershipsApp, Flavor.copperUnionApp, Flavor.marylandathleticclub -> {
                // marylandathleticclub uses the check-in colour and the other two use a different
                // colour resource. The choice tints both the new button and the title.
                val subNavColor = if (Flavor.flavor == Flavor.marylandathleticclub) R.color.colorCheckinButton else R.color.newMexicoColor
                with(view) {
                    // top card
                    homeUpdatedHeaderCard.backgroundTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(context, R.color.black50)
                    )
                    homeUpdatedHeaderCard.setupMargin(0, 0, 0, 10.px.toInt())

                    homeUpdatedHeaderCardLocationMoreInfoImage.apply {
                        val moreInfoParams = layoutParams as RelativeLayout.LayoutParams
                        moreInfoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        layoutParams = moreInfoParams
                        setupMargin(0, 8.px.toInt(), 8.px.toInt(), 0)
                        visibility = View.VISIBLE
                        setOnClickListener {
                            moreInfoClickListener.invoke(this@HomeHeaderDisplayableItem)
                        }
                    }

                    homeUpdatedHeaderLocationCard.visibility = View.GONE
                    // marylandathleticclub keeps the find-more button hidden; the other two show
                    // it.
                    homeHeaderFindMoreBranchesButton.visibility = if (Flavor.flavor == Flavor.marylandathleticclub) View.GONE else View.VISIBLE
                    homeHeaderFindMoreBranchesButton.setupMargin(0, 0, 8.px.toInt(), 8.px.toInt())
                    homeUpdatedHeaderCardLocationMoreInfo.visibility = View.GONE

                    // sub nav
                    homeUpdatedHeaderCard.setPadding(8.px.toInt(), 8.px.toInt(), 8.px.toInt(), 8.px.toInt())
                    homeUpdatedHeaderCard.backgroundTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(context, R.color.black80)
                    )
                    // Both tab buttons and the indicator are hidden, so only the grid remains as
                    // sub-navigation.
                    subNavClubMenu.visibility = View.GONE
                    subNavVibe.visibility = View.GONE
                    subNavIndicator.visibility = View.GONE

                    // top card
                    homeUpdatedHeaderLocationsImage.visibility = View.GONE
                    homeHeaderCheckInNew.apply {
                        background = ContextCompat.getDrawable(context, R.drawable.button_rounded_dark_grey)
                        backgroundTintList = ColorStateList.valueOf(
                                ContextCompat.getColor(context, subNavColor)
                        )
                    }

                    homeUpdatedHeaderCardLocationTitle.apply {

                        // Moves the title below the home-club icon and drops the end alignment, so
                        // it sits under the icon on its own row.
                        val params = layoutParams as RelativeLayout.LayoutParams
                        //move below address icon
                        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                        params.removeRule(RelativeLayout.ALIGN_END)
                        params.addRule(RelativeLayout.BELOW, R.id.homeUpdatedHeaderHomeClubIcon)
                        layoutParams = params
                        setPadding(0, 4.px.toInt(), 0, 0)
                        setupMargin(0, 0, 0, 16.px.toInt())

                        setTextColor(context.getColor(subNavColor))
                    }
                    homeHeaderTop.setupMargin(0, 0, 0, 16.px.toInt())
                    homeUpdatedHeaderTodaysHours.text = context.getString(R.string.home_redesign_openToday)
                    homeUpdatedHeaderHomeClubIcon.apply {
                        background = null

                        val homeClubIconParams = layoutParams as RelativeLayout.LayoutParams
                        homeClubIconParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
                        homeClubIconParams.removeRule(RelativeLayout.ALIGN_END)
                        homeClubIconParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                        layoutParams = homeClubIconParams
                        setPadding(8.px.toInt(), 0, 0, 0)
                        setupMargin(16.px.toInt(), 0, 0, 0)
                    }

                    // The more-info text is moved to the top of its parent even though it was
                    // hidden above.
                    homeUpdatedHeaderCardLocationMoreInfo.apply {

                        val params = layoutParams as RelativeLayout.LayoutParams
                        //replace layout rule so that it is at top instead of bottom of parent
                        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        layoutParams = params
                    }
                }
            }
            // ymcawaterfront hides the location card and shows the find-more button. It gives the
            // check-in button a fixed size and tint and hides the grid overlay.
            Flavor.ymcawaterfront -> {
                view.apply {
                    homeUpdatedHeaderLocationCard.visibility = View.GONE
                    homeUpdatedHeaderCardLocationTitle.apply {
                        setTextColor(context.getColor(R.color.merritGreen))
                        setupMargin(0, 16.px.toInt(), 0, 0)
                    }
                    homeUpdatedHeaderCardLocationMoreInfoImage.visibility = View.VISIBLE
                    homeUpdatedHeaderHomeClubIcon.visibility = View.VISIBLE
                    homeUpdatedHeaderCardLocationMoreInfo.visibility = View.GONE
                    homeHeaderFindMoreBranchesButton.visibility = View.VISIBLE
                    homeHeaderCheckInNew.apply {
                        backgroundTintList = ColorStateList.valueOf(Color.parseColor("#00AEC7"))
                        val checkInParams = layoutParams as ConstraintLayout.LayoutParams
                        checkInParams.height = 40.px.toInt()
                        checkInParams.width = 125.px.toInt()
                        layoutParams = checkInParams
                        setupMargin(0, 0, 0, 2.px.toInt())
                    }
                    homeUpdatedHeaderCard.setupMargin(0, 16.px.toInt(), 0, 10.px.toInt())
                    homeUpdatedHeaderTodaysHours.apply {
                        setPadding(8.px.toInt(), 0, 0, 0)
                    }
                    homeHeaderClubHours.apply {
                        setPadding(8.px.toInt(), 0, 8.px.toInt(), 8.px.toInt())
                    }
                    homeHeaderGreeting.apply {
                        setupMargin(0, 8.px.toInt(), 0, 0)
                    }
                    subNavRecyclerViewOverlay.visibility = View.GONE
                }
            }
            // The checks below compare Flavor.flavor with other flavors inside this branch. The
            // three assignments at the end run after them, so they set the final state of those
            // views for every flavor that reaches this branch.
            Flavor.ymcacentralohio, Flavor.sugarcreekranchgolf, Flavor.ymcamsp, Flavor.chestnuthillclub -> {
                view.apply {
                    homeUpdatedHeaderCard.setupMargin(0, 0, 0, 10.px.toInt())
                    homeUpdatedHeaderCardLocationMoreInfoImage.setupMargin(0, 8.px.toInt(), 8.px.toInt(), 0)
                    homeUpdatedHeaderHomeClubIcon.text = context.getString(R.string.home_branch)
                    homeUpdatedHeaderLocationsTitle.text = context.getString(R.string.home_link_findMoreBranches_title)
                    // Relabels the club-menu tab as a branch menu.
                    subNavClubMenu.text = context.getString(R.string.home_subnav_branchMenu)
                    if (Flavor.flavor == Flavor.ymcatulsa) {
                        homeHeaderFindMoreBranchesButton.apply {
                            visibility = View.VISIBLE
                            text = context.getString(R.string.home_link_findMoreBranches_title)
                        }
                        homeUpdatedHeaderLocationCard.visibility = View.GONE
                    }
                    if (Flavor.flavor == Flavor.ymcacentralny) {
                        homeUpdatedHeaderLocationCard.visibility = View.GONE
                        homeUpdatedHeaderCard.setupMargin(0, 10, 0, 5.px.toInt())
                        homeHeaderFindMoreBranchesButton.apply{
                            text = context.getString(R.string.home_link_findMoreBranches_title)
                            visibility = View.VISIBLE
                        }
                        homeUpdatedHeaderHomeClubIcon.text = context.getString(R.string.home_branch)
                        homeHeaderCheckInNew.apply{
                            backgroundTintList = ColorStateList.valueOf(Color.parseColor("#1F9DCB"))
                        }
                    }
                    if (Flavor.flavor == Flavor.fitnessedge){
                        homeUpdatedHeaderLocationCard.visibility = View.GONE
                        homeHeaderFindMoreBranchesButton.visibility = View.VISIBLE
                    }
                    homeUpdatedHeaderLocationCard.visibility = View.VISIBLE
                    homeHeaderFindMoreBranchesButton.visibility = View.GONE
                    homeUpdatedHeaderCardLocationMoreInfo.visibility = View.GONE
                }
            }
            // climbdc sets fixed colours for the check-in button and the title, hides the location
            // card and shows the find-more button.
            Flavor.climbdc -> {
                view.apply{
                    homeUpdatedHeaderCard.apply{
                        setupMargin(0, 10.px.toInt(), 0, 10.px.toInt())
                    }
                    homeHeaderCheckInNew.apply{
                        backgroundTintList = ColorStateList.valueOf(Color.parseColor("#0089d0"))
                    }
                    homeUpdatedHeaderCardLocationTitle.apply{
                        setTextColor(ColorStateList.valueOf(Color.parseColor("#92278f")))
                    }
                    homeUpdatedHeaderCardLocationMoreInfoImage.apply{
                        setupMargin(0, 8.px.toInt(), 8.px.toInt(), 0)
                    }
                    homeUpdatedHeaderLocationCard.visibility = View.GONE
                    homeHeaderFindMoreBranchesButton.visibility = View.VISIBLE
                    homeUpdatedHeaderCardLocationMoreInfo.visibility = View.GONE
                }
            }
            Flavor.bbclub -> {

                view.apply{
                    homeHeaderImageBackground.apply{
                        // A negative top margin pulls the background image up, and the solid
                        // colour layer behind it is hidden.
                        setupMargin(0, -(20.px.toInt()), 0, 0)
                    }
                    homeHeaderSolidColorBackground.visibility = View.GONE
                    homeUpdatedHeaderLocationCard.visibility = View.GONE
                    homeUpdatedHeaderCardLocationTitle.apply{
                        setTextColor(context.getColor(R.color.white))
                        setupMargin(0, 16.px.toInt(), 0, 0)
                    }
                    homeUpdatedHeaderCardLocationMoreInfoImage.visibility = View.VISIBLE
                    homeUpdatedHeaderHomeClubIcon.visibility = View.GONE
                    homeHeaderFindMoreBranchesButton.visibility = View.GONE
                    homeUpdatedHeaderCardLocationMoreInfo.visibility = View.GONE
                    homeHeaderGreeting.apply{
                        setupMargin(0, 54.px.toInt(), 0, 0)
                    }
                    homeHeaderCheckInNew.apply{
                        val homeHeaderCheckInParams = layoutParams as ConstraintLayout.LayoutParams
                        homeHeaderCheckInParams.height = 40.px.toInt()
                        homeHeaderCheckInParams.width = 125.px.toInt()
                        layoutParams = homeHeaderCheckInParams
                        setupMargin(0, 0, 0, 2.px.toInt())
                    }
                    // This tint is set after the size change on the same button.
                    homeHeaderCheckInNew.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#000000"))
                    homeUpdatedHeaderCard.setupMargin(0, 16.px.toInt(), 0, 10.px.toInt())
                    homeUpdatedHeaderTodaysHours.apply {
                        setPadding(8.px.toInt(), 0, 0, 0)
                    }
                    homeHeaderClubHours.apply {
                        setPadding(8.px.toInt(), 0, 8.px.toInt(), 8.px.toInt())
                    }
                    homeUpdatedHeaderCardLocationTitle.apply {
                        setPadding(8.px.toInt(), 0, 8.px.toInt(), 0)
                    }
                    homeUpdatedHeaderHomeClubIcon.apply{
                        setPadding(16.px.toInt(), 0, 0, 0)
                    }
                    homeHeaderGreeting.apply {
                        setupMargin(0, 8.px.toInt(), 0, 0)
                    }
                    subNavRecyclerViewOverlay.visibility = View.GONE
                }
            }
            // heatedYoga shows the find-more button in place of the location card and hides the
            // grid overlay.
            Flavor.heatedYoga ->{
                view.apply{
                    homeUpdatedHeaderLocationCard.visibility = View.GONE
                    homeUpdatedHeaderCardLocationTitle.apply {
                        setupMargin(0, 8.px.toInt(), 0, 0)
                    }
                    homeUpdatedHeaderCardLocationMoreInfoImage.visibility = View.VISIBLE
                    homeUpdatedHeaderHomeClubIcon.visibility = View.VISIBLE
                    homeUpdatedHeaderCardLocationMoreInfo.visibility = View.GONE
                    homeHeaderFindMoreBranchesButton.visibility = View.VISIBLE
                    homeUpdatedHeaderCard.setupMargin(0, 16.px.toInt(), 0, 10.px.toInt())
                    homeUpdatedHeaderTodaysHours.apply {
                        setPadding(8.px.toInt(), 0, 0, 0)
                    }
                    homeHeaderClubHours.apply {
                        setPadding(8.px.toInt(), 0, 8.px.toInt(), 8.px.toInt())
                    }
                    homeHeaderGreeting.apply {
                        setupMargin(0, 8.px.toInt(), 0, 0)
                    }
                    subNavRecyclerViewOverlay.visibility = View.GONE
                }
            }
            Flavor.villasport ->{
                view.apply {
                    homeHeaderCheckInNew.apply{
                        //changes colors of checkin button for this club
                        DrawableCompat.setTint(
                            DrawableCompat.wrap(background),
                            ContextCompat.getColor(view.context, R.color.villaSportPurple)
                        )
                        val homeHeaderCheckInParams = layoutParams as ConstraintLayout.LayoutParams
                        homeHeaderCheckInParams.height = 40.px.toInt()
                        homeHeaderCheckInParams.width = 125.px.toInt()
                        layoutParams = homeHeaderCheckInParams
                        setupMargin(0, 0, 0, 2.px.toInt())
                        this.text = context.getString(R.string.home_header_checkInHyphen)
                    }

                    homeHeaderTop.setupMargin(0, 0, 0, 0)
                    homeUpdatedHeaderCard.setupMargin(0, 16.px.toInt(), 0, 30.px.toInt())
                    // Drawable alpha runs from 0 to 255, so 70 leaves the card background mostly
                    // transparent.
                    homeUpdatedHeaderCard.background.alpha = 70
                    homeUpdatedHeaderTodaysHours.apply {
                        setPadding(8.px.toInt(), 0, 0, 0)
                    }
                    homeHeaderClubHours.apply {
                        setPadding(8.px.toInt(), 0, 8.px.toInt(), 8.px.toInt())
                    }

                    homeUpdatedHeaderCardLocationTitle.apply {
                        val params = layoutParams as RelativeLayout.LayoutParams
                        params.addRule(RelativeLayout.BELOW, R.id.homeUpdatedHeaderHomeClubIcon)
                        layoutParams = params
                       setPadding(8.px.toInt(), 0, 8.px.toInt(), 0)
                        setTextColor(context.getColor(R.color.white))
                    }
                    homeUpdatedHeaderLocationCard.visibility = View.GONE

                    homeUpdatedHeaderTodaysHours.text = context.getString(R.string.home_redesign_openToday)


                    homeUpdatedHeaderHomeClubIcon.apply {
                        val params = layoutParams as RelativeLayout.LayoutParams
                        params.addRule(RelativeLayout.ALIGN_PARENT_START)
                        params.removeRule(RelativeLayout.ALIGN_PARENT_END)
                        layoutParams = params
                        background = null
                        setPadding(16.px.toInt(), 0, 0, 0)
                    }
                    homeHeaderFindMoreBranchesButton.visibility = View.VISIBLE
                }


            }
            // magicmilespt hides the title, location card and icon. Only today's hours and the
            // more-info image remain in the club card.
            Flavor.magicmilespt -> {
                view.apply {
                    homeHeaderCheckInNew.apply {
                        val checkInParams = layoutParams as ConstraintLayout.LayoutParams
                        checkInParams.height = 40.px.toInt()
                        layoutParams = checkInParams
                        setupMargin(0, 0, 0, 2.px.toInt())
                    }
                    homeUpdatedHeaderCard.setupMargin(0, 30.px.toInt(), 0, 30.px.toInt())
                    homeUpdatedHeaderTodaysHours.setPadding(8.px.toInt(), 0, 0, 0)
                    homeHeaderClubHours.setPadding(8.px.toInt(), 0, 8.px.toInt(), 8.px.toInt())
                    homeUpdatedHeaderCardLocationTitle.visibility = View.GONE
                    homeUpdatedHeaderLocationCard.visibility = View.GONE
                    homeUpdatedHeaderHomeClubIcon.visibility = View.GONE
                    homeUpdatedHeaderCardLocationMoreInfoImage.visibility = View.VISIBLE
                    homeUpdatedHeaderCardLocationMoreInfo.visibility = View.GONE
                }
            }

        }

        // These listeners are set after the flavor branches, so they replace any listener a branch
        // put on the same views. All of them read the listener fields at click time.
        with(view) {

            //click listener for more info image and text
            homeUpdatedHeaderCardLocationMoreInfoImage.setOnClickListener {
                moreInfoClickListener.invoke(this@HomeHeaderDisplayableItem)
            }

            homeUpdatedHeaderCardLocationMoreInfo.setOnClickListener {
                moreInfoClickListener.invoke(this@HomeHeaderDisplayableItem)
            }

            homeUpdatedHeaderLocationCard.setOnClickListener {
                    locationCardClickListener.invoke(this@HomeHeaderDisplayableItem)
            }

            homeHeaderFindMoreBranchesButton.setOnClickListener {
               locationCardClickListener.invoke(this@HomeHeaderDisplayableItem)
            }
        }

        // Hours are filled after the layout work because setupClubHours decides the final
        // visibility of the hours label and list.
        setupClubHours(getClubHours(), view)

        when (Flavor.flavor) {
            // These white tints run after the flavor styling, so they are the final card colours
            // for these three flavors.
            Flavor.ymcamerrimackvalley, Flavor.montachusetYMCA, Flavor.ymcaaustin -> {
                with(view) {
                    homeUpdatedHeaderCard.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
                    homeUpdatedHeaderLocationCard.backgroundTintList = ColorStateList.valueOf(Color.WHITE)

                }
            }
        }

        when (Flavor.flavor) {
            Flavor.theWac -> {
                // The capacity line is visible only when the favourite organization has a
                // checkinCount. For example, 42 gives "Current Capacity: 42%".
                view.currentCapacity?.apply {
                    visibility = if (getFavoriteOrganization()?.checkinCount != null) View.VISIBLE else View.GONE
                    text = "Current Capacity: " + getFavoriteOrganization()?.checkinCount + "%"
                }
            }
            // buildFitness hides the button row again after bind has already hidden it.
            Flavor.buildFitness -> view.homeHeaderButtonLayout?.visibility = View.GONE
        }
    }

    // Opens a titled link with an empty URL and 1 as the third onLinkClicked argument.
    private fun onBookOpenCourtClicked(v: View?) {
        onLinkClicked("Book an Open Court", "", 1, null, null, false)
    }

    // Forwards to the constructor callback. The view receiver is not used.
    private fun onMoreInfoClicked(itemView: View) = with(itemView) {
        onClubMoreInfoCLicked()
    }

    private fun onFindLocationClicked(itemView: View) = with(itemView) {
        onFindMoreLocationClicked()
    }

    // Shows one day of hours. When the list has entries, only its first element is shown, as
    // today's hours, in a new single-row adapter with a flavor colour. When the list is null or
    // empty, both the label and the list are hidden.
    private fun setupClubHours(clubHours: List<ClubHours>?, itemView: View) = with(itemView) {
        if (clubHours?.isNotEmpty() == true) {
            val adapter = DelegateAdapter()

            findViewById<RecyclerView>(R.id.homeHeaderClubHours)?.apply {
                this.adapter = adapter
                layoutManager = LinearLayoutManager(context)

                when (Flavor.flavor) {
                    Flavor.YMCA_AUSTIN, Flavor.CUMBERLAND, Flavor.YMCA_EMPIRE, Flavor.VCY, Flavor.YMCA_CENTRAL_OHIO -> {
                        // For these flavors the list wraps its content. The existing params object
                        // is changed in place rather than assigned back.
                        val layoutParams = layoutParams as RelativeLayout.LayoutParams
                        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT
                    }
                    else -> {
                    }
                }
            }

            val todaysHours = clubHours[0]

            // Set the hours' text color according to current flavor
            val textColor = when (Flavor.flavor) {
                Flavor.YMCA_AUSTIN, Flavor.CUMBERLAND, Flavor.YMCA_EMPIRE -> {
                    R.color.ymcaAustinBlue
                }
                Flavor.TPFX -> {
                    R.color.copperunionBlue
                }
                Flavor.VCY, Flavor.YMCA_CENTRAL_OHIO -> {
                    R.color.ymcaAustinBlue
                }
                else -> {
                    // Any flavor not listed falls back to white text.
                    R.color.white
                }
            }

            // Only one ClubHoursDisplayableItem is pushed, whatever the size of clubHours.
            adapter.updateItems(
                listOf(
                    ClubHoursDisplayableItem(todaysHours, textColor)
                )
            )

            findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours)?.visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.homeHeaderClubHours)?.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours)?.visibility = View.GONE
            findViewById<RecyclerView>(R.id.homeHeaderClubHours)?.visibility = View.GONE
        }
    }

    // Moves the indicator under the selected tab button and shows that tab's content. The
    // indicator x is the button's left plus half its width minus margin_default. For example, left
    // 100, width 80 and margin 16 give 124. Tab values other than these two do nothing.
    private fun syncTab(itemView: View) = with(itemView) {
        when (currentlyShownTab) {
            SubNavTab.CLUB_MENU -> {
                val clubMenuButton = findViewById<Button>(R.id.subNavClubMenu)
                // If the button already has a valid layout, its position is used at once.
                // Otherwise the same calculation is deferred with doOnNextLayout until its left
                // and width are known.
                if (ViewCompat.isLaidOut(clubMenuButton) && !clubMenuButton.isLayoutRequested) {
                    val indicatorStartPosition = (clubMenuButton.left +
                            clubMenuButton.width / 2f -
                            context.resources.getDimension(R.dimen.margin_default))
                    findViewById<View>(R.id.subNavIndicator).translationX = indicatorStartPosition
                } else {
                    // Position the indicator once the button has been laid out
                    clubMenuButton.doOnNextLayout { button ->
                        findViewById<View>(R.id.subNavIndicator).translationX = button.left +
                                button.width / 2f -
                                context.resources.getDimension(R.dimen.margin_default)
                    }
                }

                // The grid content is shown right away, even if the indicator move is still
                // waiting for layout.
                showClubMenu(itemView = this)
            }
            SubNavTab.VIBE -> {
                val vibeButton = findViewById<Button>(R.id.subNavVibe)
                if (ViewCompat.isLaidOut(vibeButton) && !vibeButton.isLayoutRequested) {
                    val indicatorStartPosition = (vibeButton.left +
                            vibeButton.width / 2f -
                            context.resources.getDimension(R.dimen.margin_default))
                    findViewById<View>(R.id.subNavIndicator).translationX = indicatorStartPosition
                } else {
                    // Position the indicator once the button has been laid out
                    vibeButton.doOnNextLayout { button ->
                        findViewById<View>(R.id.subNavIndicator).translationX = button.left +
                                button.width / 2f -
                                context.resources.getDimension(R.dimen.margin_default)
                    }
                }

                showVibe(itemView = this)
            }
            else -> {
            }
        }
    }

    // Hides the grid and loads the vibe URL into the web view. This happens on every sync into
    // VIBE, so the page reloads each time.
    private fun showVibe(itemView: View) = with(itemView) {
        findViewById<RecyclerView>(R.id.subNavRecyclerView).visibility = View.GONE
        findViewById<WebView>(R.id.subNavWebView).visibility = View.VISIBLE
        findViewById<WebView>(R.id.subNavWebView).loadUrl(Links.vibe())
    }

    // Filters the sub-navigation items for the user's flavor and membership,
    // then builds the sub-nav display items and hands them to the adapter.
    private fun showClubMenu(itemView: View) {

        // The grid is shown and the web view hidden first. If subNavItems is null, the adapter
        // keeps whatever items it already had.
        val subNavRecyclerView = itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView)
        subNavRecyclerView.visibility = View.VISIBLE
        val subNavWebView = itemView.findViewById<WebView>(R.id.subNavWebView)
        subNavWebView.visibility = View.GONE


        subNavItems?.let { items ->

            val filteredItems = when {
                (
                        (Flavor.flavor == Flavor.merritgoogle) ||
                                (Flavor.flavor == Flavor.mayfair) ||
                                (Flavor.flavor == Flavor.ymcamankatofamily) ||
                                (Flavor.flavor == Flavor.fitnessformula)
                        ) && user.memberType == "VirtualOnly" -> {
                    items.filter { it.departmentID == 100 }
                }
                ((Flavor.flavor == Flavor.ymcaoldcolony)
                        || (Flavor.flavor == Flavor.ymcatulsa)
                        || (Flavor.flavor == Flavor.ymcacentralny)
                        )
                        && user.memberType == "VirtualOnly" -> {
                    items.filter {
                        it.departmentID == 98
                                || it.departmentID == 100
                    }
                }

                (Flavor.flavor == Flavor.mayfair) && user.memberType == "SocialOnly" -> {
                    items.filter { it.departmentID == 6 }
                }
                (Flavor.flavor == Flavor.ymcaacrc) && user.memberType == "TeenCenter" -> {
                    items.filter { it.departmentID == 6 }
                }
                (Flavor.flavor == Flavor.headwaters) -> {
                    // headwaters reads memberType from User.get(context), not from the constructor
                    // user. If it is null, the comparison with false is false, so every item is
                    // kept. If it contains "ultimate" in any case, every item is kept as well.
                    itemView.context.let {
                        val memberType = User.get(it)?.memberType
                        if (memberType?.contains(
                                "ultimate",
                                true
                            ) == false
                        ) {

                            // Substrings are matched without regard to case, and the first match
                            // decides. For example, "Basic Fitness" matches "basic" before
                            // "fitness" and keeps departments 6 and 10 only. An unmatched type
                            // keeps every item.
                            when {
                                memberType?.contains("prospect", true) == true -> {
                                    items.filter {
                                        it.departmentID == 1
                                    }
                                }

                                memberType?.contains("basic", true) == true -> {
                                    items.filter {
                                        it.departmentID == 6
                                                || it.departmentID == 10
                                    }
                                }
                                memberType?.contains("fitness", true) == true -> {
                                    items.filter {
                                        it.departmentID == 1
                                                || it.departmentID == 6
                                                || it.departmentID == 10
                                    }
                                }
                                memberType?.contains("racquet", true) == true -> {
                                    items.filter {
                                        it.departmentID == 1
                                                || it.departmentID == 3
                                                || it.departmentID == 4
                                                || it.departmentID == 5
                                                || it.departmentID == 6
                                                || it.departmentID == 10
                                    }
                                }
                                memberType?.contains( "unlimiteds&c", true) == true -> {
                                    items.filter {
                                        it.departmentID == 1
                                                || it.departmentID == 2
                                                || it.departmentID == 6
                                                || it.departmentID == 10
                                    }
                                }
                                memberType?.contains("S\\u0026C", true) == true -> {
                                    items.filter {
                                        it.departmentID == 2
                                                || it.departmentID == 6
                                                || it.departmentID == 10
                                    }
                                }
                                memberType?.contains("S\\u0026C\\u0026Racquets", true) == true -> {
                                    items.filter {
                                        it.departmentID != 7
                                    }
                                }
                                memberType?.contains("Youth", true) == true -> {
                                    items.filter {
                                        it.departmentID != 7
                                    }
                                }
                                memberType?.contains("RacquetNonPrime", true) == true -> {
                                    items.filter {
                                        it.departmentID == 3
                                                || it.departmentID == 4
                                                || it.departmentID == 5
                                                || it.departmentID == 6
                                                || it.departmentID == 10
                                    }
                                }
                                memberType?.contains("Tennis", true) == true -> {
                                    items.filter {
                                        it.departmentID == 4
                                                || it.departmentID == 6
                                                || it.departmentID == 10
                                    }
                                }
                                memberType?.contains( "unlimiteds&c", true) == true -> {
                                    items.filter {
                                        it.departmentID != 7
                                    }
                                }
                                memberType?.contains("Pickleball", true) == true -> {
                                    items.filter {
                                        it.departmentID == 3
                                                || it.departmentID == 6
                                                || it.departmentID == 10
                                    }
                                }
                                else -> {
                                    items
                                }
                            }
                        } else {
                            items
                        }

                    }


                }
                (Flavor.flavor == Flavor.ymcaacrc) && user.memberType == "Adult" -> {
                    // Adult members lose the listed department IDs. The removal works on a mutable
                    // copy, so the subNavItems list is not changed.
                    val mutableItems = items.toMutableList()
                    mutableItems.removeAll {
                        it.departmentID in listOf(
                            DepartmentImage.DEPARTMENT_ID_STC,
                            DepartmentImage.DEPARTMENT_ID_STR,
                            DepartmentImage.DEPARTMENT_ID_CYCLING,
                            DepartmentImage.DEPARTMENT_ID_FUNCTIONAL_FITNESS,
                            DepartmentImage.DEPARTMENT_ID_GROUP_CYCLING
                        )
                    }
                    mutableItems.toList()
                }
                (Flavor.flavor == Flavor.fitnessformula) -> {
                    // fitnessformula filters by exact memberType. VirtualOnly never reaches here
                    // because the first branch of this when already matched it.
                    when (user.memberType) {
                        "NewJoin" -> {
                            items.filter {
                                it.departmentID != 3
                            }
                        }
                        "Spa" -> {
                            items.filter {
                                it.departmentID != 3
                                        && it.departmentID != 97
                            }
                        }
                        "ServicesOnly" -> {
                            // && binds tighter than ||, so this keeps 99, 1 and any ID that is
                            // neither 3 nor 97. Since 99 and 1 also pass the last test, the result
                            // equals dropping 3 and 97.
                            items.filter {
                                it.departmentID == 99
                                        || it.departmentID == 1
                                        || it.departmentID != 3
                                        && it.departmentID != 97
                            }
                        }
                        "Employee" -> {
                            items.filter {
                                it.departmentID != 97
                            }
                        }
                        else -> {
                            items.filter {
                                it.departmentID != 97
                                        && it.departmentID != 3
                            }
                        }
                    }
                }
                (Flavor.flavor == Flavor.goldsmd) && user.memberType?.contains(
                    "DoWork",
                    true
                ) == true -> {
                        // goldsmd members whose type contains DoWork, in any case, see department
                        // 2 only.
                        items.filter {
                            it.departmentID == 2
                        }

                }
                (Flavor.flavor == Flavor.copperminefitness) -> {
                    // Filters by favourite organization ID. IDs without a case keep every item.
                    when (user.favoriteOrganizationID) {
                        2272 -> {
                            items.filter {
                                it.departmentID != 11
                            }
                        }
                        2273 -> {
                            items.filter {
                                it.departmentID != 2
                                        && it.departmentID != 5
                                        && it.departmentID != 11
                            }
                        }
                        2404 -> {
                            items.filter {
                                it.departmentID == 1
                                        || it.departmentID == 3
                                        || it.departmentID == 11

                            }
                        }
                        else -> {
                            items
                        }
                    }
                }
                (Flavor.flavor == Flavor.onelifegoogle) -> {
                    // These three organizations keep every item. Any other organization loses
                    // department 15.
                    when (user.favoriteOrganizationID) {
                        160,
                        2283,
                        2284,
                            -> {
                            items
                        }
                        else -> {
                            items.filter {
                                it.departmentID != 15
                            }
                        }
                    }
                }
                (Flavor.flavor == Flavor.p2pfitness) -> {
                    // This exact member type keeps department 100 only; other types keep
                    // everything.
                    when(user.memberType){
                        "P2P LIVE Virtual" -> {
                            items.filter {
                                it.departmentID == 100
                            }
                        }
                        else -> {
                            items
                        }
                    }
                }
                (Flavor.flavor == Flavor.healthtrax) -> {
                    // One organization ID limits the grid to four departments; others keep
                    // everything.
                    when(user.favoriteOrganizationID) {
                        2418 -> {
                            items.filter {
                                it.departmentID == 1
                                || it.departmentID == 2
                                || it.departmentID == 100
                                        || it.departmentID == 20
                            }
                        }
                        else -> {
                            items
                        }
                    }
                }
                (Flavor.flavor == Flavor.coloradoathleticclub) -> {
                    // Each listed organization drops its own set of departments, 156 and 157 keep
                    // all items, and any other ID drops only 99.
                    when(user.favoriteOrganizationID) {
                        154 -> {
                            items.filter {
                                it.departmentID != 6
                                        && it.departmentID != 3
                                        && it.departmentID != 4
                                        && it.departmentID != 99
                            }
                        }
                        209 -> {
                            items.filter {
                                it.departmentID != 6
                                        && it.departmentID != 3
                                        && it.departmentID != 5
                                        && it.departmentID != 4
                                        && it.departmentID != 99
                            }
                        }
                        158 -> {
                            items.filter {
                                it.departmentID != 6
                                        && it.departmentID != 4
                                        && it.departmentID != 99
                            }
                        }
                        156, 157 -> {
                            items
                        }
                        else -> {
                            items.filter {
                                it.departmentID != 99
                            }
                        }

                    }
                }

                else -> {
                    items
                }
            }

            // Each filtered item becomes a SubNavItemDisplayableItem with its index. The last
            // argument is true only for the final item.
            adapter.updateItems(
                filteredItems.mapIndexed { index, item ->
                    val groupEnd = when (Flavor.flavor) {
                        // The listed flavors mark every item as a group end.
                        Flavor.treehouse -> {
                            true
                        }
                        Flavor.hopeworks, Flavor.centenniallife, Flavor.openminds -> {
                            true
                        }
                        Flavor.gangwer -> {
                            true
                        }
                        Flavor.jewish -> {
                            true
                        }
                        Flavor.p2pathome -> {
                            true
                        }
                        Flavor.goldsmd -> {
                            true
                        }
                        else -> {
                            // In the default two-column case only the last item of an odd-length
                            // list is marked. For example, 5 items mark index 4, and 4 items mark
                            // none.
                            if ((filteredItems.size % 2 == 1) && (index == filteredItems.size - 1)) {
                                true //adds the extra ---- at the end of the list
                            } else {
                                false
                            }
                        }
                    }

                    SubNavItemDisplayableItem(
                        item,
                        favoriteOrganizationID,
                        index,
                        groupEnd,
                        appUserId,
                        onLinkClicked,
                        index == filteredItems.size - 1
                    )

                })
        }
    }

   // Scales the background so its intrinsic width fills the screen width, with no translation, so
   // the top stays pinned and any overflow is cut at the bottom. For example, a 540-wide drawable
   // on a 1080-pixel screen gets scale 2. The image must already have a drawable.
   private fun cropTopBackgroundImage(image: ImageView, resources: Resources) {
        image.scaleType = ImageView.ScaleType.MATRIX
        val matrix = image.imageMatrix
        val scale = resources.displayMetrics.widthPixels.toFloat() / image.drawable.intrinsicWidth.toFloat()
        matrix.postScale(scale, scale)
        image.imageMatrix = matrix
    }

    // Bolds the count inside the formatted string. A null count is shown and searched as 0. The
    // span starts where the number first appears and ends one character past its last digit; for
    // example, a two-digit count found at index 9 spans 9 to 12. If the number is not found, no
    // span is set.
    private fun setCheckInText(view: View) {
        val checkInString =
            view.context.getString(
                R.string.home_profile_checkInCount,
                checkInCount ?: 0
            )
        val spannable = SpannableString(checkInString)
        val startIndex = spannable.indexOf(checkInCount?.toString() ?: "0", 0)
        if (startIndex != -1) {
            val endIndex = startIndex + (checkInCount ?: 0).toString().length + 1
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                startIndex,
                endIndex,
                0
            )
        }
        view.findViewById<TextView>(R.id.homeHeaderBurn).text = spannable
    }

    // Shows the check-in challenge badge that belongs to the current app flavor.
    private fun bindTotalCheckinCount(view: View) {
        // Each flavor uses its own container. When canShowBadge is false nothing is changed, so a
        // recycled view keeps its earlier visibility.
        when (Flavor.flavor) {
            Flavor.main, Flavor.lothair, Flavor.maxsweat -> {
                // Inside this check canShowBadge is already true, so the container is always made
                // visible here. These flavors also need a non-null total before anything is bound.
                if (canShowBadge && totalCheckinCount != null) {
                    view.findViewById<ConstraintLayout>(R.id.homeHeader100ClubContainer).visibility =
                        if (canShowBadge) View.VISIBLE else View.GONE
                    setup100ClubChallenge(view.findViewById<ConstraintLayout>(R.id.homeHeader100ClubContainer))
                }
            }

            Flavor.ymcainlandnw -> {
                if (canShowBadge) {
                    view.findViewById<ConstraintLayout>(R.id.homeHeader150ClubContainer).visibility =
                        View.VISIBLE
                    // ymcainlandnw passes true, which selects the 100-check-in variant of this
                    // setup. ffc below uses the 150 default.
                    setupUpHomeHeader150Club(view.findViewById<ConstraintLayout>(R.id.homeHeader150ClubContainer),true)
                }
            }

            Flavor.ffc -> {
                if (canShowBadge) {
                    view.findViewById<ConstraintLayout>(R.id.homeHeader150ClubContainer).visibility =
                        View.VISIBLE
                    setupUpHomeHeader150Club(view.findViewById<ConstraintLayout>(R.id.homeHeader150ClubContainer))
                }
            }

            Flavor.rupesi -> {
                if (canShowBadge) {
                    view.findViewById<ConstraintLayout>(R.id.club100MerritContainer).visibility =
                        View.VISIBLE
                    setup100ClubMerrit(view.findViewById<ConstraintLayout>(R.id.club100MerritContainer))
                }

            }

            Flavor.inspireAdvantage -> {
                // The challenge card appears only inside a fixed date window checked by
                // isCurrentDateInBetween.
                if (canShowBadge && isCurrentDateInBetween("04/16/2024", "06/01/2024")) {
                    view.findViewById<ConstraintLayout>(R.id.FFCChallengeContainer).visibility =
                        View.VISIBLE
                    setupFFCChallenge(view.findViewById<ConstraintLayout>(R.id.FFCChallengeContainer))
                }
            }

            else -> {}
        }
    }

    // The percentage is count*100/100, which equals the raw count; for example, 37 check-ins show
    // 37. The bar is reset to 0 and animated up over 2000 ms after a 2000 ms delay. The popup
    // callback fires only when the total is exactly 100, and at most once per item.
    private fun setup100ClubMerrit(itemView : View) {
        val progressPercent = (totalCheckinCount ?: 0) * 100 / 100
        itemView.findViewById<ProgressBar>(R.id.homeHeader100ClubPbMerrit)?.progress = 0
        val pbAnimation = ObjectAnimator.ofInt(
            itemView.findViewById<ProgressBar>(R.id.homeHeader100ClubPbMerrit),
            "progress",
            itemView.findViewById<ProgressBar>(R.id.homeHeader100ClubPbMerrit)?.progress
                ?: 0,
            progressPercent
        )
        pbAnimation.duration = 2000
        pbAnimation.repeatCount = 0
        pbAnimation.startDelay = 2000
        pbAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                super.onAnimationEnd(animation)
                if (totalCheckinCount == 100) {
                    if (!wasPopupShown) {
                        wasPopupShown = true
                        onAnimationFinished(HomeHeaderPopupType.Club100)
                    }
                }
            }

        })
        pbAnimation.start()
        itemView.findViewById<TextView>(R.id.homeHeader100ClubTitleMerrit)?.text = itemView.context.getString(R.string.home_150club_title,totalCheckinCount ?: 0,Calendar.getInstance().get(Calendar.YEAR).toString())
        itemView.findViewById<TextView>(R.id.homeHeader100ClubDescriptionMerrit)?.text =
            itemView.context.getString(R.string.home_100club_description,progressPercent.toString())

    }

    private fun setupFFCChallenge(itemView : View){
        // A null total is shown as 0. At 8 or more completions the description switches to a fixed
        // congratulation and the progress text is hidden.
        itemView.findViewById<TextView>(R.id.homeHeaderHolidayHustleProgressText).text = itemView.context.getString(R.string.home_FFCChallenge_completed,totalCheckinCount ?: 0)
        if((totalCheckinCount ?: 0) >= 8){
            itemView.findViewById<TextView>(R.id.homeHeaderHolidayHustleDescription).text = "Congratulations! You've completed the Pilates Month challenge. We'll be in touch regarding your prize!"
            itemView.findViewById<TextView>(R.id.homeHeaderHolidayHustleProgressText).visibility = View.GONE
        }
        // Tapping the details icon opens the challenge page through onLinkClicked.
        itemView.findViewById<ImageView>(R.id.homeHeaderHolidayHustleTapForDetails).setOnClickListener{
            onLinkClicked("Pilates Month Class Challenge", "http://fitness-club.example/pilates-month", null, null, null, false)
        }
    }

    // Two variants share the 150-club container. The default computes count*100/150; for example,
    // 75 check-ins give 50 and 149 give 99. It fires Club150 at exactly 150. With is100 true it
    // swaps in the 100-club image at 60 by 60, uses the raw count as the percentage and fires
    // Club100 at exactly 100.
    private fun setupUpHomeHeader150Club(itemView: View, is100: Boolean = false) {

        if (!is100) {
            val progressPercent = (totalCheckinCount ?: 0) * 100 / 150
            // Resetting to 0 first makes the animator's start value 0, so each bind replays the
            // fill from empty.
            itemView.findViewById<ProgressBar>(R.id.homeHeader150ClubPb)?.progress = 0
            val pbAnimation = ObjectAnimator.ofInt(
                itemView.findViewById<ProgressBar>(R.id.homeHeader150ClubPb),
                "progress",
                itemView.findViewById<ProgressBar>(R.id.homeHeader150ClubPb)?.progress
                    ?: 0,
                progressPercent
            )
            pbAnimation.duration = 2000
            pbAnimation.repeatCount = 0
            pbAnimation.startDelay = 2000
            pbAnimation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    super.onAnimationEnd(animation)
                    // Only an exact match triggers the popup, so a total that is already past 150
                    // never fires it. wasPopupShown limits it to once per item.
                    if (totalCheckinCount == 150) {
                        if (!wasPopupShown) {
                            wasPopupShown = true
                            onAnimationFinished(HomeHeaderPopupType.Club150)
                        }
                    }
                }

            })
            pbAnimation.start()
            itemView.findViewById<TextView>(R.id.homeHeader150ClubTitle)?.text =
                itemView.context.getString(
                    R.string.home_150club_title,
                    totalCheckinCount,
                    Calendar.getInstance().get(Calendar.YEAR).toString()
                )
            itemView.findViewById<TextView>(R.id.homeHeader150ClubDescription)?.text =
                itemView.context.getString(
                    R.string.home_150club_description,
                    progressPercent.toString()
                )
        } else {
            val progressPercent = (totalCheckinCount ?: 0) * 100 / 100
            itemView.findViewById<ProgressBar>(R.id.homeHeader150ClubPb)?.progress = 0
            itemView.findViewById<ImageView>(R.id.homeHeader150ClubImage).apply {
                setImageDrawable(
                    ContextCompat.getDrawable(
                        this.context,
                        R.drawable.ic_100club
                    )
                )
                val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                layoutParams.height = 60.px.toInt()
                layoutParams.width = 60.px.toInt()
                setLayoutParams(
                   layoutParams
                )
            }
            val pbAnimation = ObjectAnimator.ofInt(
                itemView.findViewById<ProgressBar>(R.id.homeHeader150ClubPb),
                "progress",
                itemView.findViewById<ProgressBar>(R.id.homeHeader150ClubPb)?.progress
                    ?: 0,
                progressPercent
            )
            pbAnimation.duration = 2000
            pbAnimation.repeatCount = 0
            pbAnimation.startDelay = 2000
            pbAnimation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    super.onAnimationEnd(animation)
                    if (totalCheckinCount == 100) {
                        if (!wasPopupShown) {
                            wasPopupShown = true
                            onAnimationFinished(HomeHeaderPopupType.Club100)
                        }
                    }
                }

            })
            pbAnimation.start()
            itemView.findViewById<TextView>(R.id.homeHeader150ClubTitle)?.text =
                itemView.context.getString(
                    R.string.home_150club_title,
                    totalCheckinCount ?: 0,
                    Calendar.getInstance().get(Calendar.YEAR).toString()
                )
            itemView.findViewById<TextView>(R.id.homeHeader150ClubDescription)?.text =
                itemView.context.getString(
                    R.string.home_100club_description,
                    progressPercent.toString()
                )
        }
    }

    // The target is 150 for ymcainlandnw and 100 otherwise. For example, 45 of 100 gives 45 and
    // 120 of 150 gives 80. For ymcainlandnw the image, its size and the description string also
    // change.
    private fun setup100ClubChallenge(itemView: View) {
        val is150Club = Flavor.flavor == Flavor.ymcainlandnw
        val challengeNumber = if (is150Club) 150 else 100
        if (is150Club) {
            itemView.findViewById<ImageView>(R.id.homeHeader100ClubImage).apply {
                setImageDrawable(
                    ContextCompat.getDrawable(
                        this.context,
                        R.drawable.ic_150_club_progress
                    )
                )
                val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                layoutParams.height = 75.px.toInt()
                layoutParams.width = 75.px.toInt()
                setLayoutParams(
                    layoutParams
                )

                this.setPadding(2.px.toInt(), 2.px.toInt(), 0, 0)
            }
        }
        val progressPercent = (totalCheckinCount ?: 0) * 100 / challengeNumber
        itemView.findViewById<ProgressBar>(R.id.homeHeader100ClubPb)?.progress = 0
        val pbAnimation = ObjectAnimator.ofInt(
            itemView.findViewById<ProgressBar>(R.id.homeHeader100ClubPb),
            "progress",
            itemView.findViewById<ProgressBar>(R.id.homeHeader100ClubPb)?.progress
                ?: 0,
            progressPercent
        )
        pbAnimation.duration = 2000
        pbAnimation.repeatCount = 0
        pbAnimation.startDelay = 2000
        pbAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                super.onAnimationEnd(animation)
                if (totalCheckinCount == challengeNumber) {
                    // The popup fires only when canShowChallengePopup is false, and at most once
                    // per item.
                    if (!wasPopupShown && !canShowChallengePopup) {
                        wasPopupShown = true
                        onAnimationFinished(HomeHeaderPopupType.Club100)
                    }
                }
            }

        })
        pbAnimation.start()
        itemView.findViewById<TextView>(R.id.homeHeader100ClubTitle)?.text =
            itemView.context.getString(
                R.string.home_150club_title,
                totalCheckinCount.toString(),
                Calendar.getInstance().get(Calendar.YEAR).toString()
            )
        val descriptionId =
            if (is150Club) R.string.home_150club_description else R.string.home_100club_description
        itemView.findViewById<TextView>(R.id.homeHeader100ClubDescription)?.text =
            itemView.context.getString(descriptionId, progressPercent.toString())
    }

    // Fills the monthly points card from the current date. The month name and year are formatted
    // in the default locale, and lastDay is the length of the current month, so a 30-day month
    // gives 30. The card is made visible, and null points are shown as 0.
    private fun setupJanuaryChallenge(itemView: View) {
        val calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("MMMM")
        val currentMonth = sdf.format(calendar.time)

        val sdfY = SimpleDateFormat("yyyy")
        val currentYear = sdfY.format(calendar.time)

        val lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        itemView.findViewById<TextView>(R.id.januaryTitle).text =
            itemView.context.getString(R.string.oldColony_monthly_challenge, currentMonth)
        itemView.findViewById<TextView>(R.id.januaryEndDate).text =
            itemView.context.getString(
                R.string.oldColony_monthly_challenge_details,
                currentMonth,
                lastDay.toString(),
                currentYear
            )
        itemView.findViewById<ConstraintLayout>(R.id.oldColonyJanuaryChallengeContainer).visibility =
            View.VISIBLE
        itemView.findViewById<TextView>(R.id.januaryMainNumber).text =
            januaryPoints?.toString() ?: "0"
    }

    // Инициализация слайдера с продуктами
    private fun setupPromotions(itemView: View) {

        // Clears every pending callback on the shared handler, so scrolling loops from earlier
        // binds stop before a new one is posted.
        promotionsHandler.removeCallbacksAndMessages(null)

        // The layout manager is read once, before the block below may create one. The runnable
        // uses this reference, and stops without rescheduling when it is null.
        val linearLayoutManager =
            itemView.findViewById<RecyclerView>(R.id.recyclerPromotions)?.layoutManager
                    as? LinearLayoutManager
        // Повторяющаяся задача для прокрутки слайдера с продуктами
        val promotionsRunnable = object : Runnable {
            override fun run() {
                val manager = linearLayoutManager ?: return
                val itemCount = manager.itemCount
                if (itemCount > 0) {
                    // Advances one page and wraps around. With 3 items and the first visible at
                    // index 2, the next position is 0. If no item is visible (-1), the slider
                    // scrolls to 0.
                    val nextPosition = (manager.findFirstVisibleItemPosition() + 1) % itemCount
                    itemView.findViewById<RecyclerView>(R.id.recyclerPromotions)
                        ?.smoothScrollToPosition(nextPosition)
                }
                // The runnable reposts itself, so scrolling continues every
                // PROMOTIONS_SCROLLING_DELAY until the handler is cleared or a drag removes it.
                promotionsHandler.postDelayed(this, PROMOTIONS_SCROLLING_DELAY)
            }
        }
        itemView.findViewById<RecyclerView>(R.id.recyclerPromotions)?.run {
            // The layout manager is created only once per view. A new adapter holding the current
            // promotions is attached on every setup.
            if (layoutManager == null) {
                layoutManager =
                    LinearLayoutManager(
                        context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
            }
            adapter = DelegateAdapter().apply { updateItems(promotions) }
            // A PagerSnapHelper sets itself as the fling listener and throws if one is already
            // set. This check keeps a recycled view from attaching a second helper.
            if (onFlingListener == null) {
                val snapHelper = PagerSnapHelper()
                snapHelper.attachToRecyclerView(findViewById(R.id.recyclerPromotions))
            }
            // Dragging cancels the pending step. When scrolling settles, any pending step is
            // removed and one new step is posted after the full delay, so manual swipes are not
            // cut short.
            addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    // Останавливаем автопрокрутку, пока пользователь листает слайдер
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            promotionsHandler.removeCallbacks(promotionsRunnable)
                        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            promotionsHandler.removeCallbacks(promotionsRunnable)
                            promotionsHandler.postDelayed(promotionsRunnable, PROMOTIONS_SCROLLING_DELAY)
                        }
                    }
                }
            )
        }

        // Запускаем повторяющуюся задачу для прокрутки слайдера с продуктами

        promotionsHandler.postDelayed(promotionsRunnable, PROMOTIONS_SCROLLING_DELAY)
        // The indicator gets its own PagerSnapHelper. The slider's snap helper is the one attached
        // above.
        itemView.findViewById<CircleIndicator2>(R.id.recyclerPromotionsIndicator)
            .attachToRecyclerView(
                itemView.findViewById(R.id.recyclerPromotions),
                PagerSnapHelper()
            )
        itemView.findViewById<CircleIndicator2?>(R.id.recyclerPromotionsIndicator)?.visibility =
            View.VISIBLE
        itemView.findViewById<RecyclerView?>(R.id.recyclerPromotions)?.visibility =
            View.VISIBLE
        // setupPromotions is called from bind only with a non-empty list, so that path always
        // shows the header.
        itemView.findViewById<TextView>(R.id.promotionsHeader).visibility =
            if (promotions.isEmpty()) View.GONE else View.VISIBLE
    }

    // Инициализация списка баннеров
    private fun setupAppBanners(banners: List<AppBanner>, itemView: View) {
        // The emptiness check reads the appBanners field while the loop below iterates the banners
        // parameter; bind passes the same list for both. With no banners, onelifegoogle gets its
        // no-banner paddings and the method returns before touching the banner recycler.
        if (appBanners.isEmpty()) {
            if (Flavor.flavor == Flavor.onelifegoogle) {
                itemView.findViewById<LinearLayout>(R.id.homeHeaderLayout).setPadding(
                    16.getPx().toInt(),
                    24.getPx().toInt(),
                    16.getPx().toInt(),
                    0,
                )
                itemView.findViewById<TextView>(R.id.homeHeaderGreeting).setPadding(
                    0,
                    16.getPx().toInt(),
                    0,
                    0,
                )
                itemView.findViewById<ConstraintLayout>(R.id.homeHeaderTop).setPadding(
                    0,
                    0,
                    0,
                    0,
                )
            }
            return
        }

        // Showing the recycler and giving it a new horizontal layout manager and the shared
        // bannerAdapter on each call. The snap helper is attached only once, as in the slider.
        itemView.findViewById<RecyclerView>(R.id.appBannersRecycler).run {
            visibility = View.VISIBLE
            layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = bannerAdapter
            if (onFlingListener == null) {
                val snapHelper = PagerSnapHelper()
                snapHelper.attachToRecyclerView(findViewById(R.id.appBannersRecycler))
            }
        }
        if (Flavor.flavor == Flavor.onelifegoogle) {
            // onelifegoogle's top padding comes from half the banner recycler's current height
            // passed through getPx. Before the first layout that height is 0; a height of 300
            // gives getPx(150).
            itemView.findViewById<LinearLayout>(R.id.homeHeaderLayout).setPadding(
                16.getPx().toInt(),
                (itemView.findViewById<RecyclerView>(R.id.appBannersRecycler).height / 2).getPx()
                    .toInt(),
                16.getPx().toInt(),
                0,
            )
            itemView.findViewById<TextView>(R.id.homeHeaderGreeting).setPadding(
                0,
                32.getPx().toInt(),
                0,
                0,
            )
            itemView.findViewById<ConstraintLayout>(R.id.homeHeaderTop).setPadding(
                0,
                110.getPx().toInt(),
                0,
                0,
            )
        }

        banners.forEach {
            // Banners with a missing or empty subject or text are skipped. A banner whose subject
            // already has a display item is not added again.
            if (it.bannerSubject.isNullOrEmpty() || it.bannerText.isNullOrEmpty()) {
                return@forEach
            }

            if (appBannersDispItems.filter { appBannerItem ->
                    appBannerItem.title == it.bannerSubject
                }.isEmpty()
            ) {
                val appBannerDisplayableItem =
                    AppBannerDisplayableItem(it.bannerSubject, it.bannerText) {

                        // When only one banner is left, closing it hides the recycler and
                        // indicator but keeps the item in the list. Otherwise the first entry with
                        // this subject is removed, the adapter is refreshed and the indicator is
                        // reattached. In both cases onAppBannerClose receives the original
                        // AppBanner.
                        if (appBannersDispItems.size == 1) {
                            itemView.findViewById<RecyclerView>(R.id.appBannersRecycler).visibility =
                                View.GONE
                            itemView.findViewById<CircleIndicator2>(R.id.appBannerIndicator).visibility =
                                View.GONE
                        } else {
                            appBannersDispItems.remove(appBannersDispItems.firstOrNull { dispBanner -> dispBanner.title == it.bannerSubject })
                            bannerAdapter.updateItems(appBannersDispItems)
                            itemView.findViewById<CircleIndicator2>(R.id.appBannerIndicator)
                                .attachToRecyclerView(
                                    itemView.findViewById(R.id.appBannersRecycler),
                                    PagerSnapHelper()
                                )
                        }
                        onAppBannerClose(it)
                        // The indicator is shown only while two or more banners remain. For
                        // example, closing one of three leaves two, and the indicator stays
                        // visible; closing another hides it.
                        itemView.findViewById<CircleIndicator2>(R.id.appBannerIndicator).visibility =
                            if (appBannersDispItems.size >= 2) View.VISIBLE else View.GONE
                    }
                appBannersDispItems.add(appBannerDisplayableItem)
            }
        }

        // toSet drops entries that are equal, and the copy means the adapter gets a separate list
        // from appBannersDispItems.
        val updatedList = appBannersDispItems.toSet().toMutableList()
        bannerAdapter.updateItems(updatedList)

        itemView.findViewById<CircleIndicator2>(R.id.appBannerIndicator).attachToRecyclerView(
            itemView.findViewById(R.id.appBannersRecycler),
            PagerSnapHelper()
        )
        // A single banner needs no page dots, so the indicator appears only for two or more
        // banners.
        itemView.findViewById<CircleIndicator2>(R.id.appBannerIndicator).visibility =
            if (appBannersDispItems.size >= 2) View.VISIBLE else View.GONE
    }
}
