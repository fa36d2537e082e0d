/*
 * Builds one process-wide OkHttp cookie jar that holds cookies in memory and persists them to
 * SharedPreferences, so they survive restarts.
 */
package com.zs.power.wkc.ext

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.zs.power.wkc.app.WKMyApplication

object CookieHolder {

    /**
     * The application instance must already exist, since this runs when the object is first
     * accessed.
     */
    private val cookiePersistor = SharedPrefsCookiePersistor(WKMyApplication.Companion.instance)

    val cookieJar: PersistentCookieJar = PersistentCookieJar(SetCookieCache(), cookiePersistor)
}
