/*
 * The final sign-up step: it lets the user pick a home club from the organization list, saves that
 * choice with the new credentials, then logs in. getInstance packs the user (as JSON), username
 * and password into the arguments, and onCreate unpacks them. onStart fills the list once.
 * Checking a club enables the sign-up button, which calls updateUser. If the update succeeds,
 * login runs and opens MainActivity. Every subscription is added to the inherited disposable.
 */
package com.selsalix.motionvibe.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.selsalix.motionvibe.App
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.LoginService
import com.selsalix.motionvibe.api.model.IdValueResponse
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.firebase.Analytics
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.CheckableClubDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.attachProgressInterface
import io.reactivex.rxkotlin.addTo

class SignUp3Fragment : BaseFragment() {

    override val navigationSettings: NavigationSettings? = null
    override val layoutId: Int = R.layout.fragment_sign_up_3

    /**
     * Resolved lazily because the activity is only reachable once the fragment is attached.
     */
    private val loginService: LoginService by lazy {
        (requireActivity().application as App).loginService
    }

    private val adapter = DelegateAdapter()

    private lateinit var user: User
    private lateinit var newUsername: String
    private lateinit var newPassword: String

    override fun trackAnalytics() {
        analytics.trackEvent(Analytics.AnalyticsEvent(Analytics.ScreenName.SIGNUP_SELECT_CLUB, Analytics.ScreenClass.LA))
    }
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment must be built through getInstance: with no arguments, or a missing username
        // or password key, the !! calls throw here.
        user = Gson().fromJson(arguments!!.getString(KEY_USER),User::class.java)
        newUsername = arguments!!.getString(KEY_USERNAME)!!
        newPassword = arguments!!.getString(KEY_PASSWORD)!!
    }
    override fun onViewCreated(view: View, savedInstanceState : Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.signUpBack).setOnClickListener {
            requireActivity().onBackPressed()
        }
        // Stays disabled until onOrganizationChecked runs, so updateUser can never run without a
        // chosen organization.
        requireView().findViewById<Button>(R.id.signUpButton).isEnabled = false

        // The same DelegateAdapter instance lives as long as the fragment, so it keeps its items
        // when the view is rebuilt.
        requireView().findViewById<RecyclerView>(R.id.signUpRecycler).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.signUpRecycler).layoutManager = LinearLayoutManager(context)

        ((requireView().findViewById<RecyclerView>(R.id.signUpRecycler).itemAnimator) as SimpleItemAnimator).supportsChangeAnimations = false

    }

    override fun onStart() {
        super.onStart()

        // Fetches only while the adapter holds nothing, so a repeated onStart keeps the current
        // list and its check states. An empty or failed result leads to a new fetch on the next
        // start.
        if (adapter.isEmpty()) {
            appService.getOrganizations()
                .attachProgressInterface(activity as ProgressInterface)
                .subscribe({
                    adapter.updateItems(it.map {
                        // Each item reports checks through onOrganizationChecked, which drives the
                        // single-choice behaviour.
                        CheckableClubDisplayableItem(it, clubCheckedChangeListener = ::onOrganizationChecked)
                    })
                }, {
                    FirebaseCrashlytics.getInstance().recordException(it)
                    Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                })
                .addTo(disposable)
        }

    }

    /**
     * Acts as a single-choice group. The button's listener is replaced on each call, so the last
     * organization reported is the one submitted. Every other item is unchecked, and only rows
     * that were checked are redrawn. For example, moving from index 2 to index 5 notifies index 2
     * alone. The cast assumes every adapter item is a CheckableClubDisplayableItem.
     */
    private fun onOrganizationChecked(organization: Organization) {
        requireView().findViewById<Button>(R.id.signUpButton).isEnabled = true
        requireView().findViewById<Button>(R.id.signUpButton).setOnClickListener {
            updateUser(organization)
        }
        adapter.run {
            toList().map { item -> item as CheckableClubDisplayableItem}.forEachIndexed {
                    index, item ->
                if(item.organization != organization){
                    val changed = item.isItemChecked
                    item.isItemChecked = false
                    if(changed) notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * The update counts as successful when any response Value contains "Success". Otherwise the
     * last response's Value is shown as a toast.
     */
    private fun updateUser(organization: Organization) {
        user.updateInfo(
            appService,
            newHomeClubId = organization.organizationID,
            newPassword = newPassword,
            newUserName = newUsername
        )
            .attachProgressInterface(activity as ProgressInterface)
            .subscribe({ responses ->
                if (responses.any { it.Value.contains("Success") }) {
                    // Go to login
                    login()
                } else showMessage(responses.last())

            }, {
                // Update errors are only recorded, with no message to the user.
                FirebaseCrashlytics.getInstance().recordException(it)
            })
            .addTo(disposable)
    }

    private fun login() {
        User.login(loginService, requireContext(), newUsername, newPassword)
            .attachProgressInterface(activity as ProgressInterface)
            .subscribe({
                // Success is judged by whether the locally stored user has an appUserId after
                // login completes, not by the emitted value.
                when (User.get(requireContext())?.appUserId == null) {
                    true -> Toast.makeText(
                        context,
                        R.string.login_error,
                        Toast.LENGTH_SHORT
                    ).show()
                    false -> startActivity(Intent(context, MainActivity::class.java))
                }
            }, {
                FirebaseCrashlytics.getInstance().recordException(it)
                Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
            })
            .addTo(disposable)
    }

    private fun showMessage(response: IdValueResponse) {
        Toast.makeText(context, response.Value, Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * These keys are shared by getInstance, which writes them, and onCreate, which reads them.
         */
        val KEY_USER = "user"
        val KEY_USERNAME = "username"
        val KEY_PASSWORD = "password"
        fun getInstance(user: User, newUsername: String, newPassword: String) =
            SignUp3Fragment().apply {
                arguments = Bundle().apply {
                    // User goes through Gson because the Bundle stores it only as a string;
                    // onCreate parses it back with the same library.
                    putString(KEY_USER, Gson().toJson(user))
                    putString(KEY_USERNAME, newUsername)
                    putString(KEY_PASSWORD, newPassword)
                }
        }
    }
}
