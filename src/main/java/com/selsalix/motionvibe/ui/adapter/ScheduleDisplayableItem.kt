/*
 * Binds one scheduled class to a list row and tells the diffing adapter when two rows are the same
 * class or show the same content. A full bind fills the texts, the nested instructor picture list,
 * the favorite animation and the high-demand label, then hands the button area to manageButtons. A
 * partial bind instead gets payload keys and reruns only the favorite animation or only
 * manageButtons, leaving texts and pictures as they were. The click callbacks are held by the item
 * and wired to the views on each bind. The var fields are read when a bind runs, so a change takes
 * effect on the next full or partial bind.
 */
package com.selsalix.motionvibe.ui.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.changeLottieColor
import com.selsalix.motionvibe.utils.isDateBeforeToday
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The constructor takes both state and behavior: onFavoriteClick gets the event id and the
 * favorite flag, while the other callbacks take no arguments. The fields declared var (scheduleID,
 * isFavorite, isRegistered, waitlistPlace, notRegisteredWaitlistPlace, onUnregisterClick) can be
 * changed on a live item. The next bind or partial bind uses the new values.
 */
class ScheduleDisplayableItem(
    val eventID: Int,
    var scheduleID: Int,
    val scheduleDate: Long,
    val startTime: String,
    val duration: String,
    var isFavorite: Boolean,
    val activityName: String,
    val activityLocation: String,
    val instructorsNames: List<String>,
    val instructorsPics: List<String>,
    val registrationOpens: Long,
    val isRegistrationOpen: Boolean,
    var isRegistered: Boolean,
    val isCheckinOpen: Boolean,
    val hasCheckedIn: Boolean,
    val isHighDemand: Boolean,
    val onRegisterClick: () -> Unit,
    val emptySpots: Int,
    var waitlistPlace: Int,
    var notRegisteredWaitlistPlace: Int,
    val tagLine: String? = null,
    var onUnregisterClick: () -> Unit,
    val onCheckInClick: () -> Unit,
    val onFavoriteClick: (Int, Boolean) -> Unit,
    val onRootClick: () -> Unit
) : DiffUtilDisplayableItem {

    /**
     * These are the payload keys that bindPartially understands. Favorite replays only the heart
     * animation, and RegisterStatusChanged reruns only manageButtons.
     */
    enum class ScheduleItemPaylaod {
        Favorite, RegisterStatusChanged
    }

    /**
     * Each item owns its adapter for the nested picture list. Every bind attaches this same
     * adapter to whatever RecyclerView the row currently has.
     */
    private val delegateAdapter = DelegateAdapter()
    /**
     * rvPics belongs to this item rather than to the bound view. Each bind refills it with at most
     * 6 entries.
     */
    private var rvPics = mutableListOf<DiffUtilDisplayableItem>()

    /**
     * Identity depends on eventID alone, so two items with eventID 5 and different scheduleID
     * values count as the same row.
     */
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return other is ScheduleDisplayableItem && other.eventID == eventID
    }

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {

        // Equal content needs the same instructor lists and the same favorite, registration and
        // check-in state, so a row is rebound whenever one of them changed.
        return other is ScheduleDisplayableItem && other.isFavorite == this.isFavorite
                && other.instructorsNames == this.instructorsNames
                && other.instructorsPics == this.instructorsPics
                && other.isRegistered == isRegistered && other.isRegistrationOpen == isRegistrationOpen
                && other.isCheckinOpen == isCheckinOpen && other.hasCheckedIn == hasCheckedIn
                && other.emptySpots == emptySpots && other.waitlistPlace == waitlistPlace
                && other.notRegisteredWaitlistPlace == notRegisteredWaitlistPlace


    }

    /**
     * This item reports ViewType.SCHEDULE_ITEM as its view type.
     */
    override fun getViewType() = ViewType.SCHEDULE_ITEM

    /**
     * Only the parts named by the payload are refreshed. Text, pictures and the high-demand label
     * stay as the last full bind left them.
     */
    override fun bindPartially(view: View, payload: List<Any>) {

        val list = payload as List<ScheduleItemPaylaod>
        // Keys are handled in list order, so a payload holding both keys plays the animation and
        // then rebuilds the buttons.
        list.forEach {
            when (it) {
                ScheduleItemPaylaod.Favorite -> {
                    likeUnlikeAnimation(view)
                }

                ScheduleItemPaylaod.RegisterStatusChanged -> {
                   manageButtons(view)
                }
            }
        }

    }


    override fun bind(view: View) {

        // The row click is set again on every bind, so it always calls this item's onRootClick
        // even when the view is reused.
        view.setOnClickListener {
            this.onRootClick.invoke()
        }

        view.findViewById<TextView>(R.id.scheduleTime1).text =
            view.context.getString(R.string.schedule_time, startTime)
        view.findViewById<TextView>(R.id.scheduleTime2).text =
            view.context.getString(R.string.schedule_duration, duration)
        view.findViewById<TextView>(R.id.scheduleName).text = activityName
        view.findViewById<TextView>(R.id.scheduleLocation).text = activityLocation

        // The nested list is made visible and given a new vertical LinearLayoutManager on each
        // bind before its items are refreshed.
        view.findViewById<RecyclerView>(R.id.scheduleInstructorsPicsRV).apply {

            visibility = View.VISIBLE
            layoutManager =
                LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)

            this.adapter = delegateAdapter
            // Clearing first keeps pictures from a previous bind from piling up. Without it the
            // six-entry check below would skip every new picture.
            rvPics.clear()
            // Picture i is paired with name i. With 8 pictures and 3 names, pictures 3 to 7 get an
            // empty name, and only pictures 0 to 5 reach rvPics.
            instructorsPics.mapIndexed { index, it ->
                val instructor = getInstructorName(index)
                Pair(it, instructor)
            }.map {
                val item = FitnessProImageDisplayableItem(it.first, it.second)
                // at most 6 instructor pictures are shown
                if (rvPics.size < 6) {
                    rvPics.add(item)
                }
                item
            }


            delegateAdapter.updateItems(rvPics)

        }


        // Favorites load unlike_animation and non-favorites load like_animation, each held at
        // frame 0 until a partial Favorite bind plays one.
        view.findViewById<LottieAnimationView>(R.id.lottieAnim).apply {
            if (isFavorite) {
                setAnimation(R.raw.unlike_animation)
                frame = 0
            } else {
                setAnimation(R.raw.like_animation)
                frame = 0
            }
            changeLottieColor(this, R.color.colorTurquoiseGreen)

            // The callback gets the flag as it is at click time and does not flip isFavorite
            // itself. The row reflects the change only once isFavorite is updated and the row is
            // rebound.
            setOnClickListener {
                onFavoriteClick.invoke(eventID, isFavorite)
            }
        }
        view.findViewById<TextView>(R.id.highDemandLabel).apply {
            visibility = if (isHighDemand) View.VISIBLE else View.GONE
        }

        manageButtons(view)


    }

    /**
     * Each picture gets the name at its own position. An index past the end of instructorsNames
     * is caught and yields "".
     */
    private fun getInstructorName(index: Int): String {
        return try {
            instructorsNames[index]
        } catch (e: Exception) {
            ""
        }

    }

    /**
     * The branches are tested in order and only the first match runs. A registered user with
     * registration open always lands in one of the next two branches, so the last branch takes
     * every registered user once registration is closed, checked in or not.
     */
    private fun manageButtons(view: View) {
        // The tag line is shown or hidden on every call, so a reused view never keeps text from
        // another item.
        if (!tagLine.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.scheduleTagLine).apply {
                visibility = View.VISIBLE
            }
            view.findViewById<TextView>(R.id.scheduleTagLine).text = tagLine
        } else {
            view.findViewById<TextView>(R.id.scheduleTagLine).visibility = View.GONE
        }
        // The first branch covers a user who is not registered while registration is open. It
        // shows only the register button, with either the spots count or the user's waitlist
        // position.
        if (!isRegistered && isRegistrationOpen) {
            view.findViewById<Button>(R.id.scheduleCheckInBtn).apply {
                visibility = View.GONE
            }
            view.findViewById<Button>(R.id.scheduleUnregisterBtn).apply {
                visibility = View.GONE
            }
            view.findViewById<TextView>(R.id.isRegisteredLabel).apply {
                visibility = View.GONE
            }
            view.findViewById<Button>(R.id.scheduleRegisterBtn).apply {
                text = "REGISTER NOW"
                backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.colorPrimary))
                visibility = View.VISIBLE
                setOnClickListener {
                    onRegisterClick.invoke()
                }
            }
            view.findViewById<TextView>(R.id.scheduleRegistrationOpen).apply {

                // The label is visible with fewer than 10 spots or a non-zero waitlist place. For
                // example, emptySpots = 12 with notRegisteredWaitlistPlace = 0 leaves it
                // INVISIBLE, which keeps its layout space.
                visibility = if (emptySpots < 10 || notRegisteredWaitlistPlace != 0) View.VISIBLE else View.INVISIBLE
                // A non-zero notRegisteredWaitlistPlace wins over the spots count. For example,
                // notRegisteredWaitlistPlace = 4 shows the waitlist text with 4 even when
                // emptySpots = 2.
                text = if (notRegisteredWaitlistPlace != 0) context.getString(
                    R.string.schedule_waitlist,
                    notRegisteredWaitlistPlace
                )  else
                    context.getString(R.string.schedule_spotsRemaining, emptySpots)
                // This branch goes INVISIBLE only when notRegisteredWaitlistPlace is 0. The hidden
                // label then holds the waitlist text formatted with 0.
                if (this.visibility == View.INVISIBLE) {
                    text = context.getString(R.string.schedule_waitlist, notRegisteredWaitlistPlace)
                }
            }
            view.findViewById<TextView>(R.id.waitlistNumber).apply {
                visibility = View.GONE
            }
        } else if (isRegistered && isRegistrationOpen && !isCheckinOpen) {
            view.findViewById<Button>(R.id.scheduleCheckInBtn).visibility = View.GONE
            view.findViewById<Button>(R.id.scheduleUnregisterBtn).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    onUnregisterClick.invoke()
                }
            }
            view.findViewById<Button>(R.id.scheduleRegisterBtn).apply {
                visibility = View.GONE
            }
            view.findViewById<TextView>(R.id.isRegisteredLabel).apply {
                visibility = View.VISIBLE
            }
            view.findViewById<TextView>(R.id.scheduleRegistrationOpen).apply {
                text = view.context.getString(R.string.schedule_spotsRemaining, emptySpots)
                // The label was just set to INVISIBLE, so the check below always passes. The
                // waitlist text replaces the spots text set on the line before.
                visibility = View.INVISIBLE
                if (this.visibility == View.INVISIBLE) {
                    view.findViewById<TextView>(R.id.scheduleRegistrationOpen).text = view.context.getString(R.string.schedule_waitlist, notRegisteredWaitlistPlace)
                }
            }
            // A waitlist position shows only when the class has no empty spots and waitlistPlace
            // is non-zero. For example, waitlistPlace = 3 with emptySpots = 0 shows the place text
            // with "3" and hides the spots label. In every other case the waitlist label is GONE.
            if (waitlistPlace != 0 && emptySpots == 0) {
                view.findViewById<TextView>(R.id.waitlistNumber).apply {
                    text = context.getString(R.string.schedule_waitlist_place, waitlistPlace.toString())
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.scheduleRegistrationOpen).visibility = View.INVISIBLE
            } else view.findViewById<TextView>(R.id.waitlistNumber).visibility = View.GONE
        } else if (isRegistered && isCheckinOpen && isRegistrationOpen) {
            view.findViewById<Button>(R.id.scheduleUnregisterBtn).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    onUnregisterClick.invoke()
                }
            }
            view.findViewById<Button>(R.id.scheduleRegisterBtn).apply {
                visibility = View.GONE
            }
            view.findViewById<TextView>(R.id.isRegisteredLabel).apply {
                visibility = View.GONE
            }

            view.findViewById<Button>(R.id.scheduleCheckInBtn).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    onCheckInClick.invoke()
                }
            }
            // The spots text is set only for 10 or fewer spots. This branch never sets the label's
            // visibility, so the label keeps whatever visibility the view already had.
            if (emptySpots <= 10) view.findViewById<TextView>(R.id.scheduleRegistrationOpen).text =
                view.context.getString(R.string.schedule_spotsRemaining, emptySpots)
            if (waitlistPlace != 0 && emptySpots == 0) {
                view.findViewById<TextView>(R.id.waitlistNumber).apply {
                    text = context.getString(R.string.schedule_waitlist_place, waitlistPlace.toString())
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.scheduleRegistrationOpen).visibility = View.INVISIBLE
                view.findViewById<TextView>(R.id.scheduleRegistrationOpen).apply {
                    if (this.visibility == View.INVISIBLE) {
                        view.findViewById<TextView>(R.id.scheduleRegistrationOpen).text = view.context.getString(R.string.schedule_waitlist, notRegisteredWaitlistPlace)
                    }
                }
            } else view.findViewById<TextView>(R.id.waitlistNumber).visibility = View.GONE

        } else if (isRegistered && !isCheckinOpen && isRegistrationOpen) {
            view.findViewById<Button>(R.id.scheduleCheckInBtn).apply {
                visibility = View.VISIBLE
            }
            view.findViewById<TextView>(R.id.isRegisteredLabel).apply {
                visibility = View.VISIBLE
            }
            view.findViewById<Button>(R.id.scheduleRegisterBtn).apply {
                visibility = View.GONE
            }
            view.findViewById<Button>(R.id.scheduleUnregisterBtn).apply {
                val classDate = SimpleDateFormat("MM/dd/yyyy").format(Date(scheduleDate))
                visibility = if (isDateBeforeToday(classDate)) View.INVISIBLE else View.VISIBLE
                setOnClickListener {
                    onUnregisterClick.invoke()
                }
            }
            view.findViewById<TextView>(R.id.scheduleRegistrationOpen).apply {
                visibility = View.INVISIBLE
            }
            if (view.findViewById<TextView>(R.id.scheduleRegistrationOpen).visibility == View.INVISIBLE) {
                view.findViewById<TextView>(R.id.scheduleRegistrationOpen).text =
                    view.context.getString(R.string.schedule_waitlist, notRegisteredWaitlistPlace)
            }

            if (waitlistPlace != 0 && emptySpots == 0) {
                view.findViewById<TextView>(R.id.waitlistNumber).apply {
                    text = context.getString(R.string.schedule_waitlist_place, waitlistPlace.toString())
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.scheduleRegistrationOpen).visibility = View.INVISIBLE
            }
        } else if (!isRegistered && !isRegistrationOpen) {
            view.findViewById<Button>(R.id.scheduleCheckInBtn).apply {
                visibility = View.GONE
            }
            view.findViewById<View>(R.id.scheduleDivider).visibility = View.GONE
            view.findViewById<Button>(R.id.scheduleRegisterBtn).apply {
                visibility = View.GONE
            }
            view.findViewById<Button>(R.id.scheduleUnregisterBtn).apply {
                visibility = View.GONE
            }
            view.findViewById<TextView>(R.id.isRegisteredLabel).apply {
                visibility = View.GONE
            }
            view.findViewById<TextView>(R.id.scheduleRegistrationOpen).apply {
                // The class date is formatted as MM/dd/yyyy in the default time zone before it is
                // passed to isDateBeforeToday.
                val classDate = SimpleDateFormat("MM/dd/yyyy").format(Date(scheduleDate))
                // A past class shows the closed text.
                if (isDateBeforeToday(classDate)) {
                    text = "Class is Closed"
                    visibility = View.VISIBLE

                } else  {
                    // If the class has not passed, the status label shows when registration opens.
                    // registrationOpens is read as epoch milliseconds and formatted as "h:mm a,
                    // MM/dd". A value of 0 or less makes the label INVISIBLE, but the text is
                    // still formatted.
                    visibility = if (registrationOpens > 0) View.VISIBLE else View.INVISIBLE
                    text = context.getString(R.string.schedule_registrationOpens,
                        SimpleDateFormat("h:mm a, MM/dd").format(Date(registrationOpens)))
                }
            }

            view.findViewById<TextView>(R.id.waitlistNumber).apply {
                visibility = View.GONE
            }
        } else if (isRegistered) {
            view.findViewById<Button>(R.id.scheduleCheckInBtn).apply {
                visibility = View.GONE
            }
            view.findViewById<Button>(R.id.scheduleRegisterBtn).visibility = View.GONE
            view.findViewById<View>(R.id.scheduleDivider).apply {
                val classDate = SimpleDateFormat("MM/dd/yyyy").format(Date(scheduleDate))
                // The divider and the unregister button take opposite visibility. For a class
                // dated before today, the divider shows and unregister is GONE. Otherwise
                // unregister shows and the divider is GONE.
                visibility = if (!isDateBeforeToday(classDate)) View.GONE else View.VISIBLE
            }
            view.findViewById<Button>(R.id.scheduleUnregisterBtn).apply {
                val classDate = SimpleDateFormat("MM/dd/yyyy").format(Date(scheduleDate))
                visibility = if (!isDateBeforeToday(classDate)) View.VISIBLE else View.GONE
                setOnClickListener {
                    onUnregisterClick.invoke()
                }
            }
            view.findViewById<TextView>(R.id.scheduleRegistrationOpen).apply {
                visibility = View.INVISIBLE
            }
            // The status label was just set to INVISIBLE, so it always ends up holding the
            // waitlist text formatted with notRegisteredWaitlistPlace.
            if (view.findViewById<TextView>(R.id.scheduleRegistrationOpen).visibility == View.INVISIBLE) {
                view.findViewById<TextView>(R.id.scheduleRegistrationOpen).text =
                    view.context.getString(R.string.schedule_waitlist, notRegisteredWaitlistPlace)
            }
            if (waitlistPlace != 0 && emptySpots == 0) {
                view.findViewById<TextView>(R.id.waitlistNumber).apply {
                    text = context.getString(R.string.schedule_waitlist_place, waitlistPlace.toString())
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.scheduleRegistrationOpen).visibility = View.INVISIBLE
            } else view.findViewById<TextView>(R.id.waitlistNumber).visibility = View.GONE

        }




    }


    /**
     * The choice is the opposite of bind. When isFavorite is false, unlike_animation plays, and
     * when it is true, like_animation plays. This expects isFavorite to already hold the new state
     * when the Favorite payload arrives.
     */
    private fun likeUnlikeAnimation(view: View) {
        view.findViewById<LottieAnimationView>(R.id.lottieAnim).apply {
            // This clears any view animation before the new Lottie file is loaded, recolored and
            // played.
            this.clearAnimation()
            if (!isFavorite) {
                setAnimation(R.raw.unlike_animation)

            } else {
                setAnimation(R.raw.like_animation)

            }
            // The color is applied again after each setAnimation, the same as in bind, so the
            // replacement animation keeps the turquoise tint.
            changeLottieColor(this, R.color.colorTurquoiseGreen)

            this.playAnimation()
        }
    }


}
