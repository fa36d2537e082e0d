/*
 * Wires an OkHttp client, with the shared cookie jar and 10-second timeouts, into a Retrofit
 * service that parses JSON with Gson.
 */
package com.zs.power.wkc.apix

import com.zs.power.wkc.config.NetConfig
import com.zs.power.wkc.ext.CookieHolder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * type 1 is the app's own API, whose base URL is the setting NetConfig.apiBaseUrl.
 */
class WKRetrofitClient(type: Int) {

    private val client = OkHttpClient.Builder()
        .cookieJar(CookieHolder.cookieJar)
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    val service: WKApiService = Retrofit.Builder()
        .baseUrl(NetConfig.instance.apiBaseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(WKApiService::class.java)
}
