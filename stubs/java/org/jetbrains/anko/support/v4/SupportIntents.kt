// Stand-in for Anko's support module (org.jetbrains.anko.support.v4), not served by Maven Central:
// startActivity from an androidx Fragment.
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.ankoIntent

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(ankoIntent(requireActivity(), T::class.java, params))
}
