/*
 * Asks the server to delete the signed-in member's account. When the reply reports success, it
 * wipes the login data kept on the device and sends the member to the login screen. A button click
 * calls deleteAccount, which reads the stored user and calls appService through
 * attachProgressInterface. The host activity's progress indicator shows while the request runs,
 * and the reply is handled on the main thread. The subscription is added to the inherited
 * disposable.
 */
package com.selsalix.motionvibe.ui.fragment.account

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.LoginActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.FFCBucksData
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.databinding.FragmentDeleteAccountBinding
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.attachProgressInterface
import io.reactivex.rxkotlin.addTo

/** Tells what deleting the account means; its button deletes it on the server and logs out. */
class DeleteAccountFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_delete_account
    override val navigationSettings: NavigationSettings? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentDeleteAccountBinding.bind(view).deleteBtn.setOnClickListener { deleteAccount() }
    }

    private fun deleteAccount() {
        // With no stored user there is no id to send, so the click does nothing.
        val user = User.get(requireContext()) ?: return
        // The host activity must implement ProgressInterface, or this cast throws.
        appService.deleteAccount(user.appUserId)
            .attachProgressInterface(activity as ProgressInterface)
            .subscribe({ answer ->
                val result = answer.firstOrNull()?.Value ?: ""
                // Success may appear anywhere in the text, so a Value of "Success: removed"
                // passes. Anything else, including the empty string from an empty reply, is shown
                // to the member as it came.
                if (result.contains("Success")) {
                    // The saved credentials, the token flag, the cached bucks balance and the
                    // stored user are all cleared before leaving.
                    userPrefs.loginPassword = null
                    userPrefs.loginUsername = null
                    userPrefs.isUsingToken = false
                    observedPreferences.ffcBucksData = FFCBucksData(0, "")
                    User.clear(requireContext())
                    // The current activity finishes and the login screen starts, so back does not
                    // return to this account screen.
                    requireActivity().finish()
                    startActivity(Intent(activity, LoginActivity::class.java))
                } else Toast.makeText(requireContext(), result, Toast.LENGTH_LONG).show()
            }, {
                // Failures are recorded to Crashlytics, and their message is shown.
                FirebaseCrashlytics.getInstance().recordException(it)
                Toast.makeText(requireContext(), it.message, Toast.LENGTH_LONG).show()
            })
            .addTo(disposable)
    }
}
