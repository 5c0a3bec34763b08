// Stand-in for RxPermissions (not served here): asks for permissions through the activity and
// emits one Permission for each, as the user answers.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject

class RxPermissions(private val activity: FragmentActivity) {

    /**
     * Emits the permissions already granted first and then the answers for the rest, unlike
     * RxPermissions, which keeps the order they were asked in; called with no permissions, this
     * stub completes at once, where the library throws IllegalArgumentException.
     */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.defer {
        val (granted, asked) = permissions.partition {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
        val answers = if (asked.isEmpty()) Observable.empty() else requestFragment().request(asked.toTypedArray())
        Observable.fromIterable(granted.map { Permission(it, true, false) }).concatWith(answers)
    }

    private fun requestFragment(): RequestFragment {
        val manager = activity.supportFragmentManager
        return manager.findFragmentByTag(TAG) as? RequestFragment
            ?: RequestFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
    }

    class RequestFragment : Fragment() {
        private val pending = HashMap<Int, ReplaySubject<Permission>>()

        fun request(permissions: Array<String>): Observable<Permission> {
            val code = pending.size + 1
            return ReplaySubject.create<Permission>().also {
                pending[code] = it
                @Suppress("DEPRECATION")
                requestPermissions(permissions, code)
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            val answers = pending.remove(requestCode) ?: return
            permissions.forEachIndexed { i, name ->
                answers.onNext(
                    Permission(
                        name,
                        grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED,
                        shouldShowRequestPermissionRationale(name)
                    )
                )
            }
            answers.onComplete()
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}
