package com.selsalix.motionvibe.ui.adapter

import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.AppBanner
import com.selsalix.motionvibe.api.model.ClubHours
import com.selsalix.motionvibe.api.model.DepartmentImage
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.ScheduleItem
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.TimeOfDay
import com.selsalix.motionvibe.utils.getTimeOfDay
import com.selsalix.motionvibe.utils.setup
import java.util.ArrayList

class HomeHeaderDisplayableItem(
    private val user: User,
    var scheduleList: List<ScheduleItem>? = null,
    var favoriteOrganization: Organization? = null,
    var favoriteOrganizationID: Int,
    var subNavItems: List<DepartmentImage>? = null,
    val checkInCount: Int?,
    private val appUserId: Int,
    private val onProfileClicked: () -> Unit,
    private val onCheckInClicked: () -> Unit,
    private var currentlyShownTab: SubNavTab = SubNavTab.CLUB_MENU,
    private val onLinkClicked: (String, String, Int, Int, Int, Boolean) -> Unit,
    val onClubMoreInfoCLicked: () -> Unit,
    val onFindMoreLocationClicked: () -> Unit,
    var clubHours: List<ClubHours>? = null,
    private val onAnimationFinished: (HomeHeaderPopupType) -> Unit = {},
    var canShowBadge: Boolean = false,
    var totalCheckinCount: Int?,
    var promotions: List<PromotionDisplayableItem> = emptyList(),
    var appBanners: List<AppBanner> = listOf(),
    var appBannersDispItems: List<AppBannerDisplayableItem> = ArrayList(),
    val onAppBannerClose: (AppBanner) -> Unit,
    var januaryPoints: Int? = null,
    val canShowChallengePopup: Boolean = false
) : DiffUtilDisplayableItem {

    private var wasPopupShown = false

    // Both adapters live on the item rather than on the view, so each bind reattaches the same
    // instance and its contents survive rebinds.
    private val adapter: DelegateAdapter = DelegateAdapter()
    private val bannerAdapter: DelegateAdapter = DelegateAdapter()

    override fun getChangePayload(item: DiffUtilDisplayableItem): Any? {
        return super.getChangePayload(item)
    }

    // Any two header items count as the same row, so a new header replaces the old one in place as
    // an update, never as a remove and insert.
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return other is HomeHeaderDisplayableItem
    }

    // Only the user is compared, so a header whose schedule, banners, check-in counts or points
    // differ but whose user is equal passes this check as unchanged.
    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return (other is HomeHeaderDisplayableItem) && ( other.user == user)
    }

    override fun getViewType(): ViewType = ViewType.HOME_HEADER

    override fun bindPartially(view: View, payload: List<Any>) {
        super.bindPartially(view, payload)
        // Type erasure means this cast checks nothing at runtime, so callers must pass only
        // HomeHeaderPayload values here.
        @Suppress("UNCHECKED_CAST")
        val payload = payload as List<HomeHeaderPayload>
        payload.forEach { item ->
            when (item) {
                HomeHeaderPayload.TotalCheckins -> bindTotalCheckinCount(view)
                HomeHeaderPayload.RewardPoints -> {
                    // Only this flavor shows the challenge, matching the same guard in bind; other
                    // flavors ignore this payload.
                    if ( Flavor.getFlavor() == Flavor.ymcaoldcolony) {
                        setupJanuaryChallenge(view)
                    }
                }
                else -> {}
            }
        }
    }

    private fun selectClubMenuTab(itemView: View, view: View) {
        currentlyShownTab = SubNavTab.CLUB_MENU
        syncTab(itemView)
    }


    override fun bind(view: View) {
        // The indicator and button row are hidden on every bind, so a recycled view never keeps
        // them visible.
        val indicator : View = view.findViewById(R.id.subNavIndicator)
        indicator.visibility = View.GONE
        val buttonLayout : LinearLayout = view.findViewById(R.id.homeHeaderButtonLayout)
        buttonLayout.visibility = View.GONE
        bindCheckinButton(view)
        setupClubInformationContainer(view)
        // The burn label appears only outside the main flavors when user.about equals "SH"; the
        // else branch hides it explicitly so a reused view doesn't keep it showing.
        if (!Flavor.isMainFlavours() && user.about == "SH") {
            setCheckInText(view)
            val indicator : TextView = view.findViewById(R.id.homeHeaderBurn)
            indicator.visibility = View.VISIBLE
        } else {
            val indicator : TextView = view.findViewById(R.id.homeHeaderBurn)
            indicator.visibility = View.GONE
        }
        val webView: WebView = view.findViewById(R.id.subNavWebView)
        webView.setup()
        bindRecyclerView(view)
        syncTab(view)
        view.findViewById<Button>(R.id.homeHeaderCheckIn).setOnClickListener {
            onCheckInClicked()
        }
        view.findViewById<Button>(R.id.homeHeaderCheckInNew).setOnClickListener {
            onCheckInClicked()
        }
        // Both buttons get the check-in listener, but the older button is always hidden.
        view.findViewById<Button>(R.id.homeHeaderCheckIn).visibility =
            View.GONE
        view.findViewById<Button>(R.id.homeHeaderCheckInNew).visibility =
            if (!(Flavor.getFlavor() == Flavor.copperunion && Flavor.getFlavor() == Flavor.wellbridgeathleticclub)) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.homeHeaderUsername).text = user.firstName

        view.findViewById<ImageView>(R.id.homeHeaderProfile).visibility = View.GONE

        view.findViewById<ImageView>(R.id.homeHeaderProfile).setOnClickListener {
            onProfileClicked()
        }

        // shgoogle hides the greeting entirely, while the other flavors always make it visible.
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
                    // The greeting is chosen at bind time and doesn't change until the row is
                    // bound again.
                    val timeOfDay = getTimeOfDay()
                    val timeOfDayString = when (timeOfDay) {
                        TimeOfDay.Morning -> view.context.getString(R.string.greeting_morning)
                        TimeOfDay.Afternoon -> view.context.getString(R.string.greeting_afternoon)
                        TimeOfDay.Evening -> view.context.getString(R.string.greeting_evening)
                    }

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
            view.findViewById<ImageView>(R.id.homeHeaderLogo).setImageDrawable(view.context.getDrawable(R.drawable.ic_logo_splash))
        }

        // A full bind refreshes the check-in count just as the TotalCheckins payload does in
        // bindPartially.
        bindTotalCheckinCount(view)

        if ( Flavor.getFlavor() == Flavor.ymcaoldcolony) {
            setupJanuaryChallenge(view)
        }

        setupAppBanners(appBanners, view)
    }


    private val promotionsHandler = Handler(Looper.getMainLooper())

    private fun bindRecyclerView(view: View) {
        // The layout manager is set only the first time this RecyclerView is bound, so a recycled
        // view keeps its first layout, and the stjames crop and logo hiding run only on that first
        // bind.
        if (view.findViewById<RecyclerView>(R.id.subNavRecyclerView).layoutManager == null) {
            view.findViewById<RecyclerView>(R.id.subNavRecyclerView).layoutManager =
                when (Flavor.getFlavor()) {
                    Flavor.boca, Flavor.casabasica, Flavor.volalto,
                    Flavor.csh, Flavor.saugertiescsh, Flavor.luzernecsh, Flavor.osnacsh,
                    Flavor.stgallencsh, Flavor.trogencsh, Flavor.ksnacsh, Flavor.kirchenfeldcsh, Flavor.marzilicsh,
                    Flavor.uetlibergcsh, Flavor.bruellgasscsh, Flavor.englischvierteccsh, Flavor.lettenccsh, Flavor.bremgartencsh, Flavor.thurgaucsh, Flavor.flawilcsh, Flavor.madlen -> {
                        // Two columns with every cell spanning one column; for example, 5 items
                        // give 3 rows with the last row half filled.
                        GridLayoutManager(view.context, 2, RecyclerView.VERTICAL, false).apply {
                            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                                override fun getSpanSize(position: Int): Int = 1
                            }
                        }
                    }
                    Flavor.stjames -> {
                        cropTopBackgroundImage(
                            view.findViewById(R.id.homeHeaderImageBackground),
                            view.resources
                        )
                        view.findViewById<ImageView>(R.id.homeHeaderLogo).visibility = View.GONE
                        // Single column for this flavor, set together with the header changes
                        // above.
                        GridLayoutManager(view.context, 1)
                    }
                    Flavor.allseasonresort, Flavor.khronehill, Flavor.yardleyamle, Flavor.allseasonconcord -> {
                        GridLayoutManager(view.context, 1)
                    }
                    else
                       -> {
                        GridLayoutManager(view.context, 2)
                    }
                }
        }
        view.findViewById<RecyclerView>(R.id.subNavRecyclerView).adapter = adapter
    }


}
