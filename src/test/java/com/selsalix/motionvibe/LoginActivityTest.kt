/*
 * Starts LoginActivity under Robolectric and drives login and the three-step sign-up through its
 * views. Each test checks the started activity, the stored user and credentials, or toasts. start
 * builds a new activity on each call, type sets an EditText's text, and signUp fills in and
 * submits the first sign-up step. Server replies arrive only while waitUntil runs the main looper,
 * so checks that depend on them wait first.
 */
package com.selsalix.motionvibe

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.fragment.SignUp2Fragment
import com.selsalix.motionvibe.ui.fragment.SignUp3Fragment
import com.selsalix.motionvibe.utils.UserPreferences
import com.selsalix.motionvibe.views.ColoredProgressBar
import com.selsalix.motionvibe.views.FloatingLabelEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The launcher, login and sign-up, as a member uses them. */
class LoginActivityTest : AppTest() {

    /**
     * Builds, starts and resumes a new LoginActivity on each call.
     */
    private fun start() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun withAStoredMemberTheAppGoesStraightToMain() {
        // With no stored user, the login screen stays and shows its button.
        val activity = start()
        assertTrue(activity.findViewById<Button>(R.id.loginButton).isShown)
        login()
        val again = start()
        // Once a user is stored, a new LoginActivity finishes at once and starts MainActivity.
        assertTrue(again.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
    }

    @Test
    fun aBarShownByItsLayoutHidesOnDelayedHide() {
        // Built from the activity and an empty attribute set.
        val bar = ColoredProgressBar(start(), Robolectric.buildAttributeSet().build())
        bar.delayedHide()
        // Checked right after the call, with no looper run in between.
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun loginKeepsTheCredentialsAndOpensMain() {
        val activity = start()
        activity.type(R.id.loginUsername, "jsmith")
        activity.type(R.id.loginPassword, "workout123")
        activity.findViewById<Button>(R.id.loginButton).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(1001, User.get(app)?.appUserId)
        // A successful login also keeps the password in UserPreferences.
        assertEquals("workout123", UserPreferences(app).loginPassword)
    }

    @Test
    fun aWrongPasswordShowsTheLoginErrorAndStays() {
        val activity = start()
        activity.type(R.id.loginUsername, "jsmith")
        activity.type(R.id.loginPassword, "nope")
        activity.findViewById<Button>(R.id.loginButton).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // A wrong password shows the login error toast, stores no user and starts nothing.
        assertEquals(app.getString(R.string.login_error), ShadowToast.getTextOfLatestToast())
        assertNull(User.get(app))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /**
     * Opens sign-up from the login screen, fills in the barcode and last name, and taps Next.
     */
    private fun LoginActivity.signUp(barcode: String, lastName: String) {
        findViewById<Button>(R.id.loginSignUpButton).performClick()
        type(R.id.signUpBarcode, barcode)
        type(R.id.signUpLastName, lastName)
        findViewById<Button>(R.id.signUpNextButton).performClick()
    }

    @Test
    fun signUpGoesThroughTheThreeSteps() {
        val activity = start()
        activity.signUp("100500", "Taylor")
        waitUntil { activity.supportFragmentManager.fragments.any { it is SignUp2Fragment && it.view != null } }
        val step2 = activity.supportFragmentManager.fragments.first { it is SignUp2Fragment }.requireView()
        // Step 2 opens with a suggested username, which the test then replaces.
        assertEquals("SamT", step2.findViewById<FloatingLabelEditText>(R.id.signupUsername).text)
        step2.findViewById<FloatingLabelEditText>(R.id.signupUsername).text = "samt"
        // Five characters, so the 8-character rule fails first.
        step2.findViewById<FloatingLabelEditText>(R.id.signupPassword).text = "short"
        step2.findViewById<FloatingLabelEditText>(R.id.signupPasswordRepeat).text = "short"
        step2.findViewById<Button>(R.id.signUpButton).performClick()
        assertEquals(app.getString(R.string.signup_passwordsLength8), step2.findViewById<FloatingLabelEditText>(R.id.signupPassword).error)
        step2.findViewById<FloatingLabelEditText>(R.id.signupPassword).text = "password1"
        // Both are 9 characters but differ, so only the match rule fails.
        step2.findViewById<FloatingLabelEditText>(R.id.signupPasswordRepeat).text = "password2"
        step2.findViewById<Button>(R.id.signUpButton).performClick()
        assertEquals(app.getString(R.string.signup_passwordsDontMatch), step2.findViewById<FloatingLabelEditText>(R.id.signupPassword).error)
        step2.findViewById<FloatingLabelEditText>(R.id.signupPasswordRepeat).text = "password1"
        step2.findViewById<Button>(R.id.signUpButton).performClick()

        val step3 = { activity.supportFragmentManager.fragments.firstOrNull { it is SignUp3Fragment }?.view }
        waitUntil { step3() != null }
        // Back removes step 3 and returns to step 2, whose button must still work.
        activity.onBackPressed()
        waitUntil { step3() == null }
        step2.findViewById<Button>(R.id.signUpButton).performClick()
        // Waits until the third club's row is bound in step 3's list.
        waitUntil { (step3()?.findViewById<RecyclerView>(R.id.signUpRecycler)?.findViewHolderForAdapterPosition(2)) != null }
        val clubs = step3()!!.findViewById<RecyclerView>(R.id.signUpRecycler)
        // Picking the third club enables the button and makes club 103 the new member's favorite.
        clubs.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        waitUntil { step3()!!.findViewById<Button>(R.id.signUpButton).isEnabled }
        step3()!!.findViewById<Button>(R.id.signUpButton).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        val user = User.get(app)!!
        // The new member gets id 1005, club 103 and the username typed in step 2.
        assertEquals(1005, user.appUserId)
        assertEquals(103, user.favoriteOrganizationID)
        assertEquals("samt", user.userName)
    }

    @Test
    fun signUpErrorsShow() {
        val activity = start()
        // An unknown barcode shows the general error toast.
        activity.signUp("999999", "Taylor")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.error_somethingWentWrong), ShadowToast.getTextOfLatestToast())
        // Cleared so the next wait sees only the new toast.
        ShadowToast.reset()
        // A known barcode with a last name that does not match shows its own error.
        activity.signUp("100500", "Smith")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.error_lastNameDoesNotMatch), ShadowToast.getTextOfLatestToast())
    }
}
