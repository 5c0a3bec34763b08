package com.selsalix.motionvibe.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.budiyev.android.codescanner.CodeScannerView
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.ClubHours
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.ui.profile.ProfileViewModel
import com.selsalix.motionvibe.utils.px
import com.selsalix.motionvibe.utils.setupMargin
import io.reactivex.subjects.BehaviorSubject
import kotlinx.android.synthetic.main.item_home_header.view.*

data class HomeHeaderDisplayableItem(
        val organizations: MutableList<Organization>? = null,
        var transition: String,
        private var activity: AppCompatActivity,
        private var clubHours: List<ClubHours>? = null,
        private var favoriteOrganization: Organization? = null,
) : DiffUtilDisplayableItem {

    // The mutable form stays private; callers only get the read-only LiveData view of it.
    private val _clearSelectionLiveData = MutableLiveData<Boolean>()
    val clearSelectionLiveData: LiveData<Boolean>
        get() = _clearSelectionLiveData

    // A BehaviorSubject replays its latest value to each new subscriber.
    private val requestRender = BehaviorSubject.create<Boolean>()

    // Every listener defaults to a no-op, so invoking one before the owner assigns it does
    // nothing.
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
    // timeStamp is fixed when the item is built. Because it is declared in the body, not the
    // primary constructor, it takes no part in the generated equals, hashCode or copy. The same
    // holds for every listener and subject here, so two items built from equal arguments compare
    // equal even if their listeners differ.
    val timeStamp: Long = System.currentTimeMillis()
var options: CodeScannerView.() -> Unit = {
    checkInClickListener.invoke(this)
}


    private fun getOrganizationName(activity: AppCompatActivity): String? {
        // The fallback also runs when a favorite exists but its organizationName is null, not only
        // when there is no favorite.
        return getFavoriteOrganization()?.organizationName
            ?: run {
                // ViewModelProvider scoped to the activity returns the instance already held for
                // that activity, creating one only if none exists yet, so this reads the same
                // ProfileViewModel the activity uses.
                val viewModel = ViewModelProvider(activity)[ProfileViewModel::class.java]
                viewModel.getFavoriteOrganization()?.organizationName
            }
    }

    private fun setupClubInformationContainer(view: View) {
        with(view) {
            // With no favorite organization the title text is left unchanged.
            getFavoriteOrganization()?.let {
                homeUpdatedHeaderCardLocationTitle?.text = it.organizationName
            }
        }

        // Both cards are made visible first for every flavor. The flavor branches below then hide
        // what a given club does not use, so the order of these steps matters.
        view.homeUpdatedHeaderCard?.visibility = View.VISIBLE
        view.homeUpdatedHeaderLocationCard?.visibility = View.VISIBLE

        // This first pass only picks the locations image. The generic layout that follows and the
        // second per-flavor pass can still change the more-info views.
        when (Flavor.flavor){
            Flavor.healthTRAX -> {
                view.homeUpdatedHeaderLocationsImage.apply {
                    setImageResource(R.drawable.ic_healthtrax_diamond)
                    imageTintList = ColorStateList.valueOf(context.getColor(R.color.white))
                }
                view.homeUpdatedHeaderCardLocationMoreInfo.visibility = View.GONE
                view.homeUpdatedHeaderCardLocationMoreInfoImage.visibility = View.VISIBLE
            }
            else -> {
               // Only onelifegoogle shows the locations image among flavors that reach this
               // branch.
               view.homeUpdatedHeaderLocationsImage.visibility = if(Flavor.flavor != Flavor.onelifegoogle) View.GONE else View.VISIBLE //visibility to fit their layout since locations only have name

            }
        }



        view.homeUpdatedHeaderCardLocationTitle.apply {

            // The cast assumes the title sits directly in a RelativeLayout; any other parent
            // throws ClassCastException here. Reassigning layoutParams afterwards makes the view
            // pick up the changed rules and request a new layout.
            val locationNameParams = layoutParams as RelativeLayout.LayoutParams
            //move below address icon
            locationNameParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
            // BELOW needs the icon to be a sibling in the same RelativeLayout. The icon itself is
            // pinned to the top just below, so the title sits under it.
            locationNameParams.addRule(RelativeLayout.BELOW, R.id.homeUpdatedHeaderHomeClubIcon)

            // -1 is MATCH_PARENT, so the title spans the card width.
            locationNameParams.width = -1
            layoutParams = locationNameParams
            setupMargin(8.px.toInt(), 0, 0, 0)
            setPadding(4.px.toInt(), 1.px.toInt(), 0, 0)

        }

        view.homeUpdatedHeaderHomeClubIcon.apply {

            val homeClubIconParams = layoutParams as RelativeLayout.LayoutParams
            homeClubIconParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
            homeClubIconParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            //align to the top of parent
            homeClubIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            layoutParams = homeClubIconParams
            background = null

            // The icon moves from the end side to the start side, so its end rule has to be
            // removed before the start rule is added.
            setupMargin(16.px.toInt(), 8.px.toInt(), 0, 0)
        }


        view.homeUpdatedHeaderCardLocationMoreInfo.visibility = View.GONE //this is included in all and visibility is needed for some


        view.homeUpdatedHeaderCardLocationMoreInfoImage.apply {
            val moreInfoParams = layoutParams as RelativeLayout.LayoutParams
            moreInfoParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            // The more-info image moves from the bottom of its parent to the top; both rules on
            // the same edge pair cannot be kept.
            moreInfoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            layoutParams = moreInfoParams
            visibility = View.VISIBLE
            setupMargin(0, 8.px.toInt(), 8.px.toInt(), 0)
            setPadding(0, 0, 0, 4.px.toInt())
        }

        // Each branch starts from the baseline layout set above and overrides only what differs
        // for those flavors. A flavor not listed keeps the baseline unchanged.
        when (Flavor.flavor) {
            Flavor.ymcamerrimackvalley, Flavor.montachusetYMCA, Flavor.ymcaaustin, Flavor.fitnessDepot -> {
                with(view) {
                    homeUpdatedHeaderCardLocationMoreInfoImage.apply {
                        visibility = View.VISIBLE
                        // parseColor throws IllegalArgumentException on a malformed string. These
                        // literals are fixed, so that only matters when they are edited.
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

                    // This nested check only matches ymcamerrimackvalley, so within this group it
                    // alone gets a white card, a top-aligned more-info image, and the location
                    // card and find-more button hidden.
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
            Flavor.ymcatricities, Flavor.ymcagoldcoast, Flavor.mgic, Flavor.nasastarport -> {
                // These flavors hide the location card and show the find-more button in its place.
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


                // mgic and nasastarport share this layout but hide the find-more button that was
                // just shown above.
                if (Flavor.flavor == Flavor.mgic || Flavor.flavor == Flavor.nasastarport)
                    view.homeHeaderFindMoreBranchesButton.visibility = View.GONE
            }
            Flavor.theWac -> {
                view.homeUpdatedHeaderLocationCard.visibility = View.GONE
                view.homeHeaderFindMoreBranchesButton.apply {

                    //wac has no locations, so the card is hidden and find more branches is shown instead
                    val params = layoutParams as RelativeLayout.LayoutParams
                    // ALIGN_BOTTOM only takes effect when currentCapacity is a sibling in the same
                    // RelativeLayout. The capacity text itself is filled in at the end of this
                    // method.
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.currentCapacity)
                    layoutParams = params
                    visibility = View.VISIBLE
                }
            }
            Flavor.vr10fav -> {
                view.apply {
                    // No cast here, so only width and height change and the check-in button may
                    // sit in any parent layout.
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
                        // Set here and again in the shared block after the flavor branches. The
                        // later one is the listener that remains, with the same behavior.
                        setOnClickListener {
                            moreInfoClickListener.invoke(this@HomeHeaderDisplayableItem)
                        }
                    }

                    homeHeaderFindMoreBranchesButton.visibility = View.GONE
                    homeUpdatedHeaderLocationCard.visibility = View.GONE
                    homeUpdatedHeaderCardLocationMoreInfo.visibility = View.GONE
                }
            }
            Flavor.transformAthletics -> {
                view.apply {
                    homeUpdatedHeaderTodaysHours.text = context.getString(R.string.home_redesign_openToday)
                    homeHeaderCheckInNew.visibility = View.GONE
                    homeHeaderCheckIn.visibility = View.GONE
                    homeUpdatedHeaderCard.apply {
                        background = ContextCompat.getDrawable(context, R.drawable.shape_rectangle)
                        // Clearing the tint lets the shape drawable's own colors show instead of a
                        // tinted version.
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
                        // The tint is applied to the drawable just assigned, so it has to come
                        // after the background line.
                        this.background.setTint(context.getColor(R.color.copperunionYellow))
                        setTextColor(context.getColor(R.color.black))
                        visibility = View.VISIBLE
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
                        // This height is a raw pixel count, unlike the other sizes in this file,
                        // which go through px.
                        logoParams.height = 300
                        logoParams.endToEnd = ConstraintSet.PARENT_ID
                        logoParams.bottomToBottom = ConstraintSet.PARENT_ID
                        logoParams.topToTop = ConstraintSet.PARENT_ID
                        // Unsetting the start constraint while keeping top, bottom and end pins
                        // the logo to the parent's end and centers it vertically.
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
            Flavor.isuwab -> {

                view.homeHeaderFindMoreBranchesButton.visibility = View.VISIBLE
                view.homeUpdatedHeaderCardLocationTitle.apply {
                    setTextColor(Color.WHITE)
                }
                view.homeUpdatedHeaderLocationCard.visibility = View.GONE
            }
            Flavor.copperUnionFreeMembershipsApp, Flavor.copperUnionApp, Flavor.marylandathleticclub -> {
                // The color is chosen once and reused for both the check-in button tint and the
                // title text color.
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
                    // The find-more button stays hidden only for marylandathleticclub; the
                    // copperUnion flavors show it.
                    homeHeaderFindMoreBranchesButton.visibility = if (Flavor.flavor == Flavor.marylandathleticclub) View.GONE else View.VISIBLE
                    homeHeaderFindMoreBranchesButton.setupMargin(0, 0, 8.px.toInt(), 8.px.toInt())
                    homeUpdatedHeaderCardLocationMoreInfo.visibility = View.GONE

                    // sub nav
                    homeUpdatedHeaderCard.setPadding(8.px.toInt(), 8.px.toInt(), 8.px.toInt(), 8.px.toInt())
                    homeUpdatedHeaderCard.backgroundTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(context, R.color.black80)
                    )
                    // The club menu, vibe entries and indicator are hidden for these flavors,
                    // leaving the rest of the sub nav.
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

                        val params = layoutParams as RelativeLayout.LayoutParams
                        //move below address icon
                        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                        // ALIGN_END is removed too, so the title no longer ties its end edge to
                        // another view once it moves below the icon.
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
                        // Both end rules are removed before ALIGN_PARENT_START is added, so the
                        // icon is not pinned to both edges at once.
                        homeClubIconParams.removeRule(RelativeLayout.ALIGN_END)
                        homeClubIconParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                        layoutParams = homeClubIconParams
                        setPadding(8.px.toInt(), 0, 0, 0)
                        setupMargin(16.px.toInt(), 0, 0, 0)
                    }

                    homeUpdatedHeaderCardLocationMoreInfo.apply {

                        val params = layoutParams as RelativeLayout.LayoutParams
                        //replace layout rule so that it is at top instead of bottom of parent
                        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        layoutParams = params
                    }
                }
            }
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
            Flavor.ymcacentralohio, Flavor.sugarcreekranchgolf, Flavor.ymcamsp, Flavor.chestnuthillclub -> {
                view.apply {
                    homeUpdatedHeaderCard.setupMargin(0, 0, 0, 10.px.toInt())
                    homeUpdatedHeaderCardLocationMoreInfoImage.setupMargin(0, 8.px.toInt(), 8.px.toInt(), 0)
                    homeUpdatedHeaderHomeClubIcon.text = context.getString(R.string.home_branch)
                    homeUpdatedHeaderLocationsTitle.text = context.getString(R.string.home_link_findMoreBranches_title)
                    subNavClubMenu.text = context.getString(R.string.home_subnav_branchMenu)
                    // These nested checks compare against flavors outside this branch's list.
                    if (Flavor.flavor == Flavor.ymcatulsa) {
                        homeHeaderFindMoreBranchesButton.apply {
                            visibility = View.VISIBLE
                            text = context.getString(R.string.home_link_findMoreBranches_title)
                        }
                        homeUpdatedHeaderLocationCard.visibility = View.GONE
                    }
                    if (Flavor.flavor == Flavor.ymcacentralny) {
                        homeUpdatedHeaderLocationCard.visibility = View.GONE
                        // The top margin here is a raw 10, while the bottom goes through px.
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
                    // These three lines run last in this branch and take no condition, so they
                    // decide the final state of the location card, the find-more button and the
                    // more-info text for every flavor this branch matches, whatever the checks
                    // above set.
                    homeUpdatedHeaderLocationCard.visibility = View.VISIBLE
                    homeHeaderFindMoreBranchesButton.visibility = View.GONE
                    homeUpdatedHeaderCardLocationMoreInfo.visibility = View.GONE
                }
            }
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
                        // A negative top margin pulls the background image up by 20 units, beyond
                        // its parent's top edge.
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
                    // Set after the size change, so this tint is the one the check-in button keeps
                    // for bbclub.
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
                    // Drawable alpha runs from 0 to 255, so 70 leaves the card background about
                    // 27% opaque.
                    homeUpdatedHeaderCard.background.alpha = 70
                    homeUpdatedHeaderTodaysHours.apply {
                        setPadding(8.px.toInt(), 0, 0, 0)
                    }
                    homeHeaderClubHours.apply {
                        setPadding(8.px.toInt(), 0, 8.px.toInt(), 8.px.toInt())
                    }

                    // Only BELOW is added here; the title's other rules come from the generic
                    // layout earlier in the method.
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
            Flavor.magicmilespt -> {
                view.apply {
                    homeHeaderCheckInNew.apply {
                        val checkInParams = layoutParams as RelativeLayout.LayoutParams
                        checkInParams.height = 40.px.toInt()
                        layoutParams = checkInParams
                        setupMargin(0, 0, 0, 2.px.toInt())
                    }
                    homeUpdatedHeaderCard.setupMargin(0, 30.px.toInt(), 0, 30.px.toInt())
                    homeUpdatedHeaderTodaysHours.setPadding(8.px.toInt(), 0, 0, 0)
                    homeHeaderClubHours.setPadding(8.px.toInt(), 0, 8.px.toInt(), 8.px.toInt())
                    // magicmilespt hides the title, the location card and the home club icon,
                    // leaving only the more-info image on the card.
                    homeUpdatedHeaderCardLocationTitle.visibility = View.GONE
                    homeUpdatedHeaderLocationCard.visibility = View.GONE
                    homeUpdatedHeaderHomeClubIcon.visibility = View.GONE
                    homeUpdatedHeaderCardLocationMoreInfoImage.visibility = View.VISIBLE
                    homeUpdatedHeaderCardLocationMoreInfo.visibility = View.GONE
                }
            }

        }

        // setOnClickListener keeps only the last listener set on a view, so these four replace any
        // listener attached in the flavor branches above. For transformAthletics that means the
        // find-more button ends up calling locationCardClickListener, not infoClickListener. The
        // more-info image keeps the same moreInfoClickListener behavior either way.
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

        // Club hours are bound after all flavor layout changes, and before the tint pass below, so
        // these tints are the last ones applied to the two cards.
        setupClubHours(getClubHours(), view)

        // For these three flavors both cards end up tinted white, whatever tint an earlier branch
        // set. fitnessDepot shares the earlier branch but is not listed here, so it keeps the
        // earlier tint.
        when (Flavor.flavor) {
            Flavor.ymcamerrimackvalley, Flavor.montachusetYMCA, Flavor.ymcaaustin -> {
                with(view) {
                    homeUpdatedHeaderCard.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
                    homeUpdatedHeaderLocationCard.backgroundTintList = ColorStateList.valueOf(Color.WHITE)

                }
            }
        }

        when (Flavor.flavor) {
            Flavor.theWac -> {
                view.currentCapacity?.apply {
                    // When checkinCount is null the view is hidden, so the text built on the next
                    // line is never shown in that case. With a count of 42 the text reads "Current
                    // Capacity: 42%".
                    visibility = if (getFavoriteOrganization()?.checkinCount != null) View.VISIBLE else View.GONE
                    text = "Current Capacity: " + getFavoriteOrganization()?.checkinCount + "%"
                }
            }
            // The safe call skips this when the inflated layout has no button layout.
            Flavor.buildFitness -> view.homeHeaderButtonLayout?.visibility = View.GONE
        }
    }
}
