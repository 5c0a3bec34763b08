package com.selsalix.motionvibe.ui.adapter

import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.AppBanner
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.getPx
import me.relex.circleindicator.CircleIndicator2
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Home header row holding the promotions slider, the closable app banners and the monthly
 * challenge card.
 */
class HomeHeaderDisplayableItem(
    val promotions: List<PromotionDisplayableItem>,
    val appBanners: List<AppBanner>,
    val onAppBannerClose: (AppBanner) -> Unit,
    val januaryPoints: Int?,
) : DiffUtilDisplayableItem {

    companion object {
        /**
         * Milliseconds between automatic slides.
         */
        private const val PROMOTIONS_SCROLLING_DELAY = 4000L
    }

    var appBannersDispItems: MutableList<AppBannerDisplayableItem> = mutableListOf()
    private val bannerAdapter: DelegateAdapter = DelegateAdapter()

    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs this item.
     */
    internal val promotionsHandler = Handler()

    private val adapter: DelegateAdapter = DelegateAdapter()
    private fun setupJanuaryChallenge(itemView: View) {
        val calendar = Calendar.getInstance()
        // Uses the default locale, so the month is the full localized name.
        val sdf = SimpleDateFormat("MMMM")
        val currentDate = sdf.format(calendar.time)

        val sdfY = SimpleDateFormat("yyyy")
        val currentYear = sdfY.format(calendar.time)

        // Last day of the current month, for example 31 in January or 29 in a leap-year February.
        val lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        itemView.findViewById<TextView>(R.id.januaryTitle).text =
            itemView.context.getString(R.string.oldColony_monthly_challenge, currentDate)
        itemView.findViewById<TextView>(R.id.januaryEndDate).text =
            itemView.context.getString(
                R.string.oldColony_monthly_challenge_details,
                currentDate,
                lastDay.toString(),
                currentYear
            )
        itemView.findViewById<ConstraintLayout>(R.id.oldColonyJanuaryChallengeContainer).visibility =
            View.VISIBLE
        // Shows "0" when no points are known.
        itemView.findViewById<TextView>(R.id.januaryMainNumber).text =
            januaryPoints?.toString() ?: "0"
    }

    // Инициализация слайдера с продуктами
    private fun setupPromotions(itemView: View) {

        // Clears pending scroll posts from any earlier setup before a new task is posted;
        // otherwise each rebind would leave another self-reposting task running.
        promotionsHandler.removeCallbacksAndMessages(null)

        val linearLayoutManager =
            itemView.findViewById<RecyclerView>(R.id.recyclerPromotions)?.layoutManager
                    as? LinearLayoutManager
        // Повторяющаяся задача для прокрутки слайдера с продуктами
        val promotionsRunnable = object : Runnable {
            override fun run() {
                // Null when the RecyclerView had no LinearLayoutManager when it was read above;
                // the task then returns without reposting, which ends the loop.
                val manager = linearLayoutManager ?: return
                val itemCount = manager.itemCount
                if (itemCount > 0) {
                    // Wraps to the first item after the last one. For example, with 3 items and
                    // item 2 first visible, (2 + 1) % 3 = 0.
                    val nextPosition = (manager.findFirstVisibleItemPosition() + 1) % itemCount
                    itemView.findViewById<RecyclerView>(R.id.recyclerPromotions)
                        ?.smoothScrollToPosition(nextPosition)
                }
                // Reposts itself every time it runs, so auto-scrolling continues until its
                // callbacks are removed from the handler.
                promotionsHandler.postDelayed(this, PROMOTIONS_SCROLLING_DELAY)
            }
        }
        itemView.findViewById<RecyclerView>(R.id.recyclerPromotions)?.run {
            if (layoutManager == null) {
                layoutManager =
                    LinearLayoutManager(
                        context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
            }
            adapter = DelegateAdapter().apply { updateItems(promotions) }
            // A non-null fling listener means a snap helper is already attached, and
            // PagerSnapHelper throws IllegalStateException if another OnFlingListener is already
            // set.
            if (onFlingListener == null) {
                val snapHelper = PagerSnapHelper()
                snapHelper.attachToRecyclerView(findViewById(R.id.recyclerPromotions))
            }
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
        itemView.findViewById<CircleIndicator2>(R.id.recyclerPromotionsIndicator)
            .attachToRecyclerView(
                itemView.findViewById(R.id.recyclerPromotions),
                PagerSnapHelper()
            )
        itemView.findViewById<CircleIndicator2?>(R.id.recyclerPromotionsIndicator)?.visibility =
            View.VISIBLE
        itemView.findViewById<RecyclerView?>(R.id.recyclerPromotions)?.visibility =
            View.VISIBLE
        // Only the header follows the empty state; the slider and indicator are made visible
        // either way.
        itemView.findViewById<TextView>(R.id.promotionsHeader).visibility =
            if (promotions.isEmpty()) View.GONE else View.VISIBLE
    }

    // Инициализация списка баннеров
    private fun setupAppBanners(banners: List<AppBanner>, itemView: View) {
        // With no banners, only the onelifegoogle flavor changes padding, and the banner recycler
        // keeps its layout visibility.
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

        itemView.findViewById<RecyclerView>(R.id.appBannersRecycler).run {
            visibility = View.VISIBLE
            layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The same adapter instance is reused on every bind so it stays paired with
            // appBannersDispItems.
            adapter = bannerAdapter
            if (onFlingListener == null) {
                val snapHelper = PagerSnapHelper()
                snapHelper.attachToRecyclerView(findViewById(R.id.appBannersRecycler))
            }
        }
        // The onelifegoogle flavor leaves room at the top for the banner strip.
        if (Flavor.flavor == Flavor.onelifegoogle) {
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
            // Banners missing a subject or text are never shown.
            if (it.bannerSubject.isNullOrEmpty() || it.bannerText.isNullOrEmpty()) {
                return@forEach
            }

            // Items are matched by title, so a subject already present from an earlier bind is not
            // added again.
            if (appBannersDispItems.filter { appBannerItem ->
                    appBannerItem.title == it.bannerSubject
                }.isEmpty()
            ) {
                val appBannerDisplayableItem =
                    AppBannerDisplayableItem(it.bannerSubject, it.bannerText) {

                        // Closing the only banner hides the strip instead of removing its item.
                        if (appBannersDispItems.size == 1) {
                            itemView.findViewById<RecyclerView>(R.id.appBannersRecycler).visibility =
                                View.GONE
                            itemView.findViewById<CircleIndicator2>(R.id.appBannerIndicator).visibility =
                                View.GONE
                        } else {
                            appBannersDispItems.remove(appBannersDispItems.firstOrNull { dispBanner -> dispBanner.title == it.bannerSubject })
                            bannerAdapter.notifyItemRemoved(appBannersDispItems.indexOf(appBannersDispItems.firstOrNull { dispBanner -> dispBanner.title == it.bannerSubject }))
                            itemView.findViewById<CircleIndicator2>(R.id.appBannerIndicator)
                                .attachToRecyclerView(
                                    itemView.findViewById(R.id.appBannersRecycler),
                                    PagerSnapHelper()
                                )
                        }
                        onAppBannerClose(it)
                        itemView.findViewById<CircleIndicator2>(R.id.appBannerIndicator).visibility =
                            if (appBannersDispItems.size >= 2) View.VISIBLE else View.GONE
                    }
                appBannersDispItems.add(appBannerDisplayableItem)
            }
        }

        // Hands the adapter a new list, with duplicates by equals removed.
        val updatedList = appBannersDispItems.toSet().toMutableList()
        bannerAdapter.updateItems(updatedList)

        itemView.findViewById<CircleIndicator2>(R.id.appBannerIndicator).attachToRecyclerView(
            itemView.findViewById(R.id.appBannersRecycler),
            PagerSnapHelper()
        )
        // Dots are shown only when there are at least two banners to page between.
        itemView.findViewById<CircleIndicator2>(R.id.appBannerIndicator).visibility =
            if (appBannersDispItems.size >= 2) View.VISIBLE else View.GONE
    }

}
