package com.selsalix.motionvibe

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.selsalix.motionvibe.api.model.User
import io.reactivex.Observable
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer

/** Runs the app in Robolectric against a fresh API server stand-in on a free port. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: ApiServer

    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun startServer() {
        server = ApiServer.start(0)
        System.setProperty("api.baseUrl", server.baseUrl())
    }

    @After
    fun stopServer() {
        server.stop()
        Flavor.flavor = BuildConfig.FLAVOR
    }

    /** Lets the main thread run what the network calls hand it until [condition] holds. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(10)
        }
    }

    /** The first item of [observable], or its error thrown. */
    fun <T : Any> await(observable: Observable<T>): T {
        var result: T? = null
        var error: Throwable? = null
        val subscription = observable.take(1).subscribe({ result = it }, { error = it })
        waitUntil { result != null || error != null }
        subscription.dispose()
        error?.let { throw it }
        return result!!
    }

    /** Logs the seed member in through the app, which stores the user. */
    fun login(username: String = "jsmith", password: String = "workout123"): User {
        await(User.login(app.loginService, app, username, password))
        return User.get(app)!!
    }

    /** [root] and every view inside it. */
    fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
}
