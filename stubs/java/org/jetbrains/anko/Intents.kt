// Stand-in for Anko (org.jetbrains.anko), which Maven Central does not serve: the intent helpers and
// the two view properties the app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import java.io.Serializable

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(ankoIntent(this, T::class.java, params))
}

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) {
    startActivityForResult(ankoIntent(this, T::class.java, params), requestCode)
}

/** An explicit intent for [cls] with each pair put in as an extra. */
@PublishedApi
internal fun ankoIntent(context: Context, cls: Class<out Activity>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(context, cls)
    for ((key, value) in params) {
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has unsupported type ${value.javaClass.name}")
        }
    }
    return intent
}

/** Write-only: Android keeps no background resource id to read back. */
var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("View has no getter for its background resource")
    set(value) = setBackgroundResource(value)

/** Write-only: Android keeps no image resource id to read back. */
var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("ImageView has no getter for its image resource")
    set(value) = setImageResource(value)
