/*
 * Shows the stored user's details and lets the member change username, email and password. The
 * editing flag switches between a read mode and an edit mode, and one button either opens edit
 * mode or saves. Saving sends the changes, then reads the user info again from the server; on
 * success it refreshes the shown details and the saved login credentials and leaves edit mode.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.databinding.FragmentAccountInfoNativeBinding
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.fragment.account.DeleteAccountFragment
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.attachProgressInterface
import io.reactivex.rxkotlin.addTo

/** The member's account data, to read and edit. */
class AccountInfoFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_account_info_native
    override val navigationSettings: NavigationSettings? = null

    companion object {
        fun getInstance(): Fragment = AccountInfoFragment()
    }

    private lateinit var binding: FragmentAccountInfoNativeBinding

    /**
     * False in read mode; changed only by setEditing, and it decides what the save/edit button
     * does.
     */
    private var editing = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentAccountInfoNativeBinding.bind(view)
        // Without a stored user the fields stay empty and none of the click listeners is set.
        val user = User.get(requireContext()) ?: return
        showUser(user)
        binding.back.setOnClickListener { requireActivity().onBackPressed() }
        binding.saveEditBtn.setOnClickListener { if (editing) save() else setEditing(true) }
        // Account deletion opens as its own screen through MainActivity's navigateToOld.
        binding.cancelAccBtn.setOnClickListener {
            (requireActivity() as MainActivity).navigateToOld(DeleteAccountFragment())
        }
    }

    private fun showUser(user: User) {
        binding.firstNameET.text = user.firstName
        binding.barcodeET.text = user.memberId
        binding.usernameText.text = user.userName
        binding.emailText.text = user.email
        binding.phoneText.text = user.phone
    }

    /** The username, email and password fields open for editing; the phone is only shown. */
    private fun setEditing(on: Boolean) {
        editing = on
        val user = User.get(requireContext())
        // The edit fields start from the stored user each time, so leaving edit mode drops unsaved
        // edits, and both password fields are cleared.
        binding.usernameET.setText(user?.userName)
        binding.emailET.setText(user?.email)
        binding.passwordET.text = ""
        binding.repeatPasswordET.text = ""
        val edit = if (on) View.VISIBLE else View.GONE
        val show = if (on) View.GONE else View.VISIBLE
        listOf(binding.usernameET, binding.emailET, binding.passwordLabel, binding.passwordET,
            binding.passwordETUnderline, binding.repeatPasswordLabel, binding.repeatPasswordET,
            binding.repeatPasswordUnderline).forEach { it.visibility = edit }
        listOf(binding.usernameText, binding.emailText).forEach { it.visibility = show }
        binding.saveEditBtn.setText(if (on) R.string.accountInfo_save else R.string.accountInfo_edit)
    }

    /** A new password is optional; when given it follows the sign-up rules. */
    private fun save() {
        // Only the username is trimmed here; the email is trimmed when sent, and passwords are
        // taken as typed.
        val user = User.get(requireContext()) ?: return
        val username = binding.usernameET.text.toString().trim()
        val password = binding.passwordET.text
        // The checks run only if either password field has text; leaving both empty passes an
        // empty password to updateInfo.
        if (password.isNotEmpty() || binding.repeatPasswordET.text.isNotEmpty()) {
            // The match is checked before the length, so two different entries report only the
            // mismatch.
            if (password != binding.repeatPasswordET.text) {
                binding.passwordET.error = getString(R.string.signup_passwordsDontMatch)
                return
            } else if (password.length < 8) {
                binding.passwordET.error = getString(R.string.signup_passwordsLength8)
                return
            }
        }
        user.updateInfo(
            appService,
            newUserName = username,
            newPassword = password,
            newEmail = binding.emailET.text.toString().trim()
        )
            .flatMap { answer ->
                val result = answer.firstOrNull()?.Value ?: ""
                // The first answer's Value must contain "Success"; anything else, including no
                // answer at all, becomes an error carrying the server's text, which the error
                // handler shows.
                if (!result.contains("Success")) throw Exception(result)
                // The user is read again only after a successful update, so the screen shows what
                // the server now holds.
                User.getAppUserInfo(appService, user.appUserId, requireContext())
            }
            .attachProgressInterface(activity as ProgressInterface)
            .subscribe({
                // The credentials kept for logging in again follow the change.
                if (userPrefs.loginUsername != null) {
                    // Only when a login username is stored; the saved password is replaced only
                    // when a new one was typed.
                    userPrefs.loginUsername = it.userName
                    if (password.isNotEmpty()) userPrefs.loginPassword = password
                }
                showUser(it)
                // Runs after showUser, so the read-only texts reappear with the new values.
                setEditing(false)
                Toast.makeText(requireContext(), R.string.account_successfullyUpdated, Toast.LENGTH_LONG).show()
            }, {
                // A failure of either request, or an answer without "Success", is recorded and its
                // message shown in a toast.
                FirebaseCrashlytics.getInstance().recordException(it)
                Toast.makeText(requireContext(), it.message, Toast.LENGTH_LONG).show()
            })
            .addTo(disposable)
    }
}
