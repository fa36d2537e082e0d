// Stand-in for PersistentCookieJar's SetCookieCache (not served by Maven Central): the in-memory
// cookie set, one cookie per name + domain + path, a newer one replacing the older.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

class SetCookieCache : MutableIterable<Cookie> {
    private val cookies = LinkedHashMap<String, Cookie>()

    fun addAll(newCookies: Collection<Cookie>) {
        for (cookie in newCookies) {
            cookies[cookie.name() + "\t" + cookie.domain() + "\t" + cookie.path()] = cookie
        }
    }

    override fun iterator(): MutableIterator<Cookie> = cookies.values.iterator()
}
