// Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor (not served by Maven Central):
// each cookie kept in SharedPreferences "CookiePersistence" as its Set-Cookie text, under the key
// "https://<domain><path>\t<name>", and parsed back against that URL.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import okhttp3.Cookie
import okhttp3.HttpUrl

class SharedPrefsCookiePersistor(context: Context) {
    private val prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    private fun key(cookie: Cookie): String = "https://" + cookie.domain() + cookie.path() + "\t" + cookie.name()

    fun loadAll(): List<Cookie> = prefs.all.mapNotNull { (key, value) ->
        Cookie.parse(HttpUrl.get(key.substringBefore('\t')), value as String)
    }

    fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) editor.putString(key(cookie), cookie.toString())
        editor.apply()
    }

    fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) editor.remove(key(cookie))
        editor.apply()
    }
}
