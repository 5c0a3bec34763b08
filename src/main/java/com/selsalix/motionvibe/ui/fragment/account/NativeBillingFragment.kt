/*
 * Shows the member's billing history between two dates and loads it from the server again each
 * time the range changes. The from and to Calendars hold the range. Tapping either box opens the
 * popup calendar with picking pointing at that Calendar, and Apply copies the popup's date into
 * it, redraws both date texts and reloads. The popup's own date is kept in step with taps, so
 * Apply and the month header read the chosen day. Server rows are wrapped and handed to the
 * DelegateAdapter behind the RecyclerView, with historyLoader visible while the request runs.
 */
package com.selsalix.motionvibe.ui.fragment.account

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.databinding.FragmentBillingHistoryBinding
import com.selsalix.motionvibe.ui.adapter.BillingHistoryDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.utils.NavigationSettings
import io.reactivex.rxkotlin.addTo
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The member's billing history for a range of dates. */
class NativeBillingFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_billing_history
    override val navigationSettings: NavigationSettings? = NavigationSettings(
        title = R.string.account_links_billingAndPurchases,
        icon = R.drawable.ic_up_arrow
    )

    companion object {
        fun getInstance(): Fragment = NativeBillingFragment()
    }

    /** The server's date form, also shown to the member. */
    private val dateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)

    /** The range starts as the last three months. */
    private val to: Calendar = Calendar.getInstance()
    /**
     * The clone keeps from and to separate, so moving one doesn't move the other. For example,
     * opened on 05/20 the range is 02/20 to 05/20, both keeping the current time of day.
     */
    private val from: Calendar = (to.clone() as Calendar).apply { add(Calendar.MONTH, -3) }

    /** The end of the range that the calendar popup is choosing. */
    private var picking: Calendar? = null

    private val adapter = DelegateAdapter()

    /**
     * Set in onViewCreated; reading it before then throws.
     */
    private lateinit var binding: FragmentBillingHistoryBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentBillingHistoryBinding.bind(view)
        binding.historyRV.layoutManager = LinearLayoutManager(context)
        binding.historyRV.adapter = adapter

        val calendar = binding.billingPopupCalendar
        val weekdays = DateFormatSymbols.getInstance().shortWeekdays
        // Fills the seven legend labels with one-letter weekday names, starting from the
        // calendar's first day of the week. shortWeekdays runs from index 1 (Sunday) to 7
        // (Saturday). With firstDayOfWeek 2 (Monday), i=0 gives index (1+0)%7+1 = 2 and i=6 gives
        // (1+6)%7+1 = 1, Sunday.
        listOf(binding.legendDay1, binding.legendDay2, binding.legendDay3, binding.legendDay4,
            binding.legendDay5, binding.legendDay6, binding.legendDay7).forEachIndexed { i, legend ->
            legend.text = weekdays[(calendar.firstDayOfWeek - 1 + i) % 7 + 1].take(1)
        }
        // The framework calendar doesn't keep a tapped day as its date: it is set here.
        calendar.setOnDateChangeListener { v, year, month, dayOfMonth ->
            v.date = Calendar.getInstance().apply { set(year, month, dayOfMonth) }.timeInMillis
            showMonth()
        }
        // Both boxes hand over the range Calendar itself, so Apply writes straight into from or
        // to.
        binding.fromContainer.setOnClickListener { openCalendar(from) }
        binding.toContainer.setOnClickListener { openCalendar(to) }
        binding.billingTodayCalendarBtn.setOnClickListener {
            calendar.date = System.currentTimeMillis()
            showMonth()
        }
        binding.billingCalendarPopupApplyBtn.setOnClickListener {
            // picking is null only until a box is first tapped. After that, Apply writes the
            // popup's date into whichever end it points at.
            picking?.timeInMillis = calendar.date
            closeCalendar()
            showRange()
            load()
        }
        binding.billingCalendarPopupCancelBtn.setOnClickListener { closeCalendar() }

        // The default three-month range is shown and loaded once, when the view is created.
        showRange()
        load()
    }

    private fun openCalendar(date: Calendar) {
        picking = date
        // The popup opens on the chosen end's current date.
        binding.billingPopupCalendar.date = date.timeInMillis
        showMonth()
        binding.billingOverlay.visibility = View.VISIBLE
        binding.popupCalendarContainer.visibility = View.VISIBLE
    }

    private fun closeCalendar() {
        binding.billingOverlay.visibility = View.GONE
        binding.popupCalendarContainer.visibility = View.GONE
    }

    private fun showMonth() {
        // The header uses the device locale, unlike the fixed US form of the range texts.
        binding.monthYear.text = SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(binding.billingPopupCalendar.date)
    }

    private fun showRange() {
        binding.fromDateText.text = dateFormat.format(from.time)
        binding.toDateText.text = dateFormat.format(to.time)
    }

    private fun load() {
        val user = User.get(requireContext()) ?: return
        binding.historyLoader.visibility = View.VISIBLE
        appService.getBillingHistory(user.appUserId, dateFormat.format(from.time), dateFormat.format(to.time))
            .subscribe({ rows ->
                binding.historyLoader.visibility = View.GONE
                // Each server row is wrapped in a BillingHistoryDisplayableItem before the
                // adapter's items are replaced.
                adapter.updateItems(rows.map { BillingHistoryDisplayableItem(it) })
            }, {
                // The loader is hidden on failure too; then the error is recorded and its message
                // shown.
                binding.historyLoader.visibility = View.GONE
                FirebaseCrashlytics.getInstance().recordException(it)
                Toast.makeText(requireContext(), it.message, Toast.LENGTH_LONG).show()
            })
            .addTo(disposable)
    }
}
