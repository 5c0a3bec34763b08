/*
 * Small extension helpers shared across screens: margins, fades, the keyboard, logging, Lottie
 * tinting, WebView setup, round images through Glide, opening links and showing fragments over the
 * current screen. attachProgressInterface wraps a request Observable. It moves the events to the
 * main thread and shows the progress indicator from subscription until the first event,
 * completion, error or disposal, so hide can run more than once.
 */
package com.selsalix.motionvibe.utils

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.bumptech.glide.Glide
import com.selsalix.motionvibe.api.ApiClient
import com.selsalix.motionvibe.ui.ProgressInterface
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Locale

fun getPx(dp: Int): Float = dp.px

fun View.setupMargin(left: Int, top: Int, right: Int, bottom: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        // Only views whose layoutParams carry margins change; others are left as they are. Setting
        // layoutParams back makes the view lay out again with the new margins.
        it.setMargins(left, top, right, bottom)
        layoutParams = it
    }
}

fun View.animateAlpha(alpha: Float, onAnimationEnd: () -> Unit = {}) {
    animate().alpha(alpha).withEndAction(onAnimationEnd).start()
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

fun View.logError(throwable: Throwable) {
    // The log tag is the view's class name.
    Log.e(javaClass.simpleName, throwable.message, throwable)
}

fun Throwable.logError(message: String) {
    // Every message logged here shares the one fixed tag.
    Log.e("MotionVibe", message, this)
}

/** The text as a CODE_39 barcode takes it: upper-case letters. */
fun String.uppercaseLetters(): String = uppercase(Locale.ROOT)

fun changeLottieColor(view: LottieAnimationView, @ColorRes color: Int) {
    val filter = PorterDuffColorFilter(ContextCompat.getColor(view.context, color), PorterDuff.Mode.SRC_ATOP)
    // The ** key path matches every layer, so the whole animation takes the one colour.
    view.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) { filter }
}

fun Window.setStatusBar(context: Context, @ColorRes color: Int) {
    statusBarColor = ContextCompat.getColor(context, color)
}

fun WebView.setup() {
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    // A plain WebViewClient keeps links loading inside this WebView instead of handing them to
    // another app.
    webViewClient = WebViewClient()
}

/** Shows [progressInterface] while the call runs and hands its results over on the main thread. */
fun <T> Observable<T>.attachProgressInterface(progressInterface: ProgressInterface): Observable<T> =
    observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { progressInterface.show() }
        .doOnEach { progressInterface.hide() }
        .doOnDispose { progressInterface.hide() }

/** Shows the profile image [fileName] that the server keeps for the member, cut round. */
fun ImageView.loadCircularDrawable(fileName: String) {
    // An empty name loads nothing and leaves any earlier image on the view.
    if (fileName.isEmpty()) return
    loadCircularImage(ApiClient.userImageUrl(fileName))
}

/** Shows [source] (a Uri, a Bitmap or a url) cut round. */
fun ImageView.loadCircularImage(source: Any?) {
    // Glide ties the load to this view, so a later load into the same view replaces it.
    Glide.with(this).load(source).circleCrop().into(this)
}

/** Opens [link] for the member, in the app that handles it. */
fun Fragment.onLinkClicked(title: String, link: String, flags: Int?) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).putExtra(Intent.EXTRA_TITLE, title)
    // A null flags value adds no flags.
    flags?.let { intent.addFlags(it) }
    startActivity(intent)
}

/** Shows [fragment] over the current screen; back closes it. */
fun Fragment.showDialogFragment(fragment: Fragment) {
    val manager = requireActivity().supportFragmentManager
    // A DialogFragment is shown as a dialog. Any other fragment is added over the window's whole
    // content and put on the back stack. Both use the class name as the tag.
    if (fragment is DialogFragment) fragment.show(manager, fragment.javaClass.simpleName)
    else manager.beginTransaction()
        .add(android.R.id.content, fragment, fragment.javaClass.simpleName)
        .addToBackStack(fragment.javaClass.simpleName)
        .commit()
}
