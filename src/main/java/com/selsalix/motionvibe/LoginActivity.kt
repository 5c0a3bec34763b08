/*
 * Starts the member's session. A member already found by User.get goes straight to MainActivity.
 * Otherwise the login form's credentials go to User.login, and once a user is stored they are
 * saved in UserPreferences before MainActivity opens. The sign-up button swaps the login form for
 * the sign-up form, whose barcode and last name go to User.signup; the user it returns opens
 * SignUp2Fragment over the whole content area. Each request goes through attachProgressInterface
 * with this activity as the ProgressInterface, and its subscription is cleared when the activity
 * is destroyed.
 */
package com.selsalix.motionvibe

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.fragment.SignUp2Fragment
import com.selsalix.motionvibe.utils.UserPreferences
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.views.ColoredProgressBar
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/** The launcher: logs a member in, or signs a new one up; a stored member goes straight on. */
class LoginActivity : AppCompatActivity(), ProgressInterface {

    private val app: App get() = application as App

    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning before setContentView means no layout is inflated for a stored member, and
        // finish in openMain removes this activity from the back stack.
        if (User.get(this) != null) {
            openMain()
            return
        }
        setContentView(R.layout.activity_login)
        findViewById<Button>(R.id.loginButton).setOnClickListener { login() }
        findViewById<Button>(R.id.loginSignUpButton).setOnClickListener {
            findViewById<View>(R.id.loginForm).visibility = View.GONE
            findViewById<View>(R.id.signUpForm).visibility = View.VISIBLE
        }
        findViewById<Button>(R.id.signUpNextButton).setOnClickListener { signUp() }
    }

    override fun onDestroy() {
        disposable.clear()
        super.onDestroy()
    }

    private fun login() {
        val username = findViewById<EditText>(R.id.loginUsername).text.toString().trim()
        val password = findViewById<EditText>(R.id.loginPassword).text.toString()
        // The username is trimmed but the password is not, so a password made only of spaces
        // passes this check.
        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.login_error, Toast.LENGTH_SHORT).show()
            return
        }
        User.login(app.loginService, this, username, password)
            .attachProgressInterface(this)
            .subscribe({
                // A completed call alone does not decide the outcome: the login counts only if
                // User.get finds a stored user afterwards.
                if (User.get(this) == null) {
                    Toast.makeText(this, R.string.login_error, Toast.LENGTH_SHORT).show()
                } else {
                    // The typed credentials are kept only after a successful login.
                    UserPreferences(this).apply {
                        loginUsername = username
                        loginPassword = password
                    }
                    openMain()
                }
            }, {
                // A failing request is reported to Crashlytics and shown with the same message as
                // wrong credentials.
                FirebaseCrashlytics.getInstance().recordException(it)
                Toast.makeText(this, R.string.login_error, Toast.LENGTH_SHORT).show()
            })
            .addTo(disposable)
    }

    /** The first sign-up step: the barcode and last name must belong to one member. */
    private fun signUp() {
        // Both fields are trimmed and sent even when empty; any error is shown with the error's
        // own message.
        User.signup(
            app.loginService,
            this,
            findViewById<EditText>(R.id.signUpBarcode).text.toString().trim(),
            findViewById<EditText>(R.id.signUpLastName).text.toString().trim()
        )
            .attachProgressInterface(this)
            .subscribe({ user ->
                supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, SignUp2Fragment.getInstance(user))
                    .addToBackStack(null)
                    .commit()
            }, {
                Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
            })
            .addTo(disposable)
    }

    /**
     * Finishing here keeps back from returning to the login screen.
     */
    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun show() {
        findViewById<ColoredProgressBar>(R.id.loginProgress).show()
    }

    override fun hide() {
        findViewById<ColoredProgressBar>(R.id.loginProgress).hide()
    }
}
