// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which Maven Central does not serve.
// Asks Android for real through a headless androidx Fragment and emits the answers on RxJava 2.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject

class Permission(val name: String, val granted: Boolean, val shouldShowRequestPermissionRationale: Boolean)

class RxPermissions {
    private val host: () -> FragmentActivity

    constructor(activity: FragmentActivity) {
        host = { activity }
    }

    constructor(fragment: Fragment) {
        host = { fragment.requireActivity() }
    }

    /** One Permission for all: granted only if every one is granted. */
    fun request(vararg permissions: String): Observable<Permission> =
        requestEach(*permissions).toList().map { list ->
            Permission(
                permissions.joinToString(", "),
                list.all { it.granted },
                list.any { !it.granted && it.shouldShowRequestPermissionRationale }
            )
        }.toObservable()

    /** One Permission per name, in the order given; already granted ones are not asked again. */
    fun requestEach(vararg permissions: String): Observable<Permission> {
        val activity = host()
        val ask = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (ask.isEmpty()) {
            return Observable.fromIterable(permissions.map { Permission(it, true, false) })
        }
        val fm = activity.supportFragmentManager
        val fragment = fm.findFragmentByTag(TAG) as? PermissionsFragment
            ?: PermissionsFragment().also { fm.beginTransaction().add(it, TAG).commitNow() }
        val subject = ReplaySubject.create<Permission>()
        fragment.ask(permissions, ask.toTypedArray(), subject)
        return subject
    }

    /** Headless fragment that makes the system request and receives its result on the main thread. */
    @Suppress("DEPRECATION", "OverridingDeprecatedMember")
    class PermissionsFragment : Fragment() {
        private val pending = ArrayList<Pair<Array<out String>, Subject<Permission>>>()

        fun ask(all: Array<out String>, ask: Array<String>, subject: Subject<Permission>) {
            pending.add(all to subject)
            requestPermissions(ask, REQUEST_CODE)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE || pending.isEmpty()) return
            val (all, subject) = pending.removeAt(0)
            for (name in all) {
                val i = permissions.indexOf(name)
                val granted = if (i >= 0) {
                    grantResults[i] == PackageManager.PERMISSION_GRANTED
                } else {
                    ContextCompat.checkSelfPermission(requireContext(), name) == PackageManager.PERMISSION_GRANTED
                }
                subject.onNext(Permission(name, granted, !granted && shouldShowRequestPermissionRationale(name)))
            }
            subject.onComplete()
        }
    }

    companion object {
        /** Tag of the headless fragment in the activity's supportFragmentManager. */
        const val TAG = "RxPermissionsStandIn"

        /** Request code the fragment passes to requestPermissions and expects back. */
        const val REQUEST_CODE = 42
    }
}
