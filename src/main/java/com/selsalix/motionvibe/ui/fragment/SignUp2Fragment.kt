/*
 * Second sign-up step. It receives the User as JSON in its arguments, restores it in onCreate,
 * prefills the username and greeting, and checks the two password fields. When they pass, it opens
 * SignUp3Fragment with the user, the current username text and the password. It has to be created
 * through getInstance, because onCreate reads the arguments with a non-null assertion. The checks
 * run in order: empty or mismatched passwords first, then the minimum length.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.firebase.Analytics
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.showDialogFragment
import com.selsalix.motionvibe.views.FloatingLabelEditText

class SignUp2Fragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_sign_up_2
    override val navigationSettings: NavigationSettings? = null
    private lateinit var user: User

    companion object {
        val KEY_USER = "user"

        fun getInstance(user: User): SignUp2Fragment {
            val fragment = SignUp2Fragment()
            val bundle = Bundle()
            // The Gson round-trip means this fragment works on a copy rebuilt from JSON, not the
            // caller's instance. Only fields that Gson serializes reach it.
            bundle.putString(KEY_USER, Gson().toJson(user))
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun trackAnalytics(){
        analytics.trackEvent(
            Analytics.AnalyticsEvent(
                Analytics.ScreenName.SIGNUP_PASSWORD_SETUP, Analytics.ScreenClass.LA
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val gson = Gson()
        // This runs before onViewCreated, so user is set before the view reads screenName and
        // firstName.
        user = gson.fromJson(arguments!!.getString(KEY_USER), User::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The field is prefilled with screenName but stays editable. The click handler reads it
        // again, so any edit is what gets passed on.
        view.findViewById<FloatingLabelEditText>(R.id.signupUsername).text = user.screenName
        view.findViewById<TextView>(R.id.signupFirstName).text =
            getString(R.string.signup_hi, user.firstName)

        view.findViewById<Button>(R.id.signUpButton).setOnClickListener {
            val password = view.findViewById<FloatingLabelEditText>(R.id.signupPassword)
            val repeat = view.findViewById<FloatingLabelEditText>(R.id.signupPasswordRepeat)
            // An empty password fails here even when the repeat is also empty, and so does "abc"
            // against "abd". Both cases show the mismatch message on the password field only.
            if (password.text.isEmpty() || password.text != repeat.text) {
                password.error = getString(R.string.signup_passwordsDontMatch)
            } else if (password.text.length < 8 || repeat.text.length < 8) {
                password.error = getString(R.string.signup_passwordsLength8)
            } else {
                // Read at click time so the username passed on reflects any edit made to the
                // prefilled value.
                val username = view.findViewById<FloatingLabelEditText>(R.id.signupUsername)
                showDialogFragment(
                    SignUp3Fragment.getInstance(
                        user,
                        username.text,
                        password.text
                    ))
            }
        }

    }
}
