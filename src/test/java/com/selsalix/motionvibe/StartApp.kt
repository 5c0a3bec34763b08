package com.selsalix.motionvibe

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app as Android starts it (its launcher activity) against the API server stand-in,
 * then does what the command line asks and prints what the screen shows after each step:
 * -Dflavor=… builds the app as that club network's flavor; -Dlogin=… -Dpassword=… log in through the form; -Dtaps="My Account;About" taps, in turn, the
 * visible view, menu item or dialog button with that text ("Allow" and "Camera" answer the system's
 * permission request and image chooser). Not part of the test run (README).
 */
@Config(qualifiers = "w411dp-h2400dp") // a phone's width; tall enough that the lists, the home classes among them, show whole
class StartApp : AppTest() {

    private lateinit var current: Activity

    @Test
    fun start() {
        System.getProperty("flavor")?.let { Flavor.flavor = it }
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
        popupWindows().forEach { if (click(it, text)) return }
        if (click(current.window.decorView, text)) return
        views(current.window.decorView).filterIsInstance<Toolbar>().forEach { toolbar ->
            (0 until toolbar.menu.size()).map { toolbar.menu.getItem(it) }.firstOrNull { it.title == text }?.let {
                toolbar.menu.performIdentifierAction(it.itemId, 0)
                return
            }
        }
        // The system's screens: "Allow" grants the permissions asked for last, "Camera" answers the
        // image chooser with a photo.
        val asked = shadowOf(current).lastRequestedPermission
        if (text == "Allow" && asked != null) {
            shadowOf(app).grantPermissions(*asked.requestedPermissions)
            current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            return
        }
        val chooser = shadowOf(current).peekNextStartedActivityForResult()
        if (text == "Camera" && chooser != null) {
            shadowOf(current).nextStartedActivityForResult
            val photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            shadowOf(current).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
            return
        }
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        when {
            text != "back" -> println("  nothing to tap with the text \"$text\"")
            dialog != null -> dialog.dismiss()
            else -> current.onBackPressed()
        }
    }

    private fun click(root: View, text: String): Boolean {
        val target = views(root).filter { it.isShown && ((it as? TextView)?.text?.toString() == text || it.contentDescription?.toString() == text) }
            .firstNotNullOfOrNull { view -> generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable || it.parent is AdapterView<*> } }
            ?: return false
        val list = target.parent as? AdapterView<*>
        if (list != null) list.performItemClick(target, list.getPositionForView(target), 0) else target.performClick()
        return true
    }

    /** The popup windows shown (androidx PopupMenu's list among them). */
    private fun popupWindows(): List<View> {
        val windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        return (windows.javaClass.getMethod("getWindowViews").invoke(windows) as List<View>)
            .filter { it.isShown && it.javaClass.name.endsWith("PopupDecorView") }
    }

    private fun show(step: String) {
        println("== $step: ${current.javaClass.simpleName}")
        val roots = listOfNotNull(current.window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView) + popupWindows()
        roots.flatMap { views(it) }.filterIsInstance<TextView>().filter { it.isShown }.forEach {
            val text = if (it is EditText) "[${it.hint ?: ""}: ${it.text}]" else it.text.toString()
            if (text.isNotBlank()) println("  ${text.replace("\n", " ")}")
        }
        ShadowToast.getTextOfLatestToast()?.let { println("  toast: $it") }
        ShadowToast.reset()
    }
}
