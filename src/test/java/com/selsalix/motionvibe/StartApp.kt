package com.selsalix.motionvibe

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app as Android starts it (its launcher activity) against the API server stand-in,
 * then does what the command line asks and prints what the screen shows after each step:
 * -Dlogin=… -Dpassword=… log in through the form; -Dtaps="My Account;About" taps, in turn, the
 * visible view, menu item or dialog button with that text. Not part of the test run (README).
 */
class StartApp : AppTest() {

    private lateinit var current: Activity

    @Test
    fun start() {
        current = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        settle()
        show("started")
        System.getProperty("login")?.let { login ->
            current.findViewById<EditText>(R.id.loginUsername).setText(login)
            current.findViewById<EditText>(R.id.loginPassword).setText(System.getProperty("password") ?: "")
            current.findViewById<View>(R.id.loginButton).performClick()
            settle()
            show("log in as $login")
        }
        System.getProperty("taps")?.split(';')?.map { it.trim() }?.filter { it.isNotEmpty() }?.forEach { text ->
            tap(text)
            settle()
            show("tap \"$text\"")
        }
    }

    /** Lets the calls finish and follows the app to the activity it starts. */
    private fun settle() {
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val next = shadowOf(current).nextStartedActivity ?: return
        if (next.component?.packageName == app.packageName) {
            current = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            settle()
        } else println("  opens outside the app: ${next.action} ${next.data ?: ""}")
    }

    private fun tap(text: String) {
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { if (click(it, text)) return }
        ShadowPopupMenu.getLatestPopupMenu()?.let { popup ->
            (0 until popup.menu.size()).map { popup.menu.getItem(it) }.firstOrNull { it.title == text }?.let {
                shadowOf(popup).onMenuItemClickListener.onMenuItemClick(it)
                return
            }
        }
        if (click(current.window.decorView, text)) return
        views(current.window.decorView).filterIsInstance<Toolbar>().forEach { toolbar ->
            (0 until toolbar.menu.size()).map { toolbar.menu.getItem(it) }.firstOrNull { it.title == text }?.let {
                toolbar.menu.performIdentifierAction(it.itemId, 0)
                return
            }
        }
        if (text == "back") current.onBackPressed() else println("  nothing to tap with the text \"$text\"")
    }

    private fun click(root: View, text: String): Boolean {
        val view = views(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == text } ?: return false
        generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable }?.performClick()
        return true
    }

    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun show(step: String) {
        println("== $step: ${current.javaClass.simpleName}")
        val roots = listOfNotNull(current.window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)
        roots.flatMap { views(it) }.filterIsInstance<TextView>().filter { it.isShown }.forEach {
            val text = if (it is EditText) "[${it.hint ?: ""}: ${it.text}]" else it.text.toString()
            if (text.isNotBlank()) println("  ${text.replace("\n", " ")}")
        }
        ShadowToast.getTextOfLatestToast()?.let { println("  toast: $it") }
        ShadowToast.reset()
    }
}
